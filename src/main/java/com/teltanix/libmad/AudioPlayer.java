/*
 * Plays MP3 data through an AudioTrack: NativeMP3Decoder produces the samples, and a PlaybackTask
 * thread writes them. Calls go openFile to load a file, then open to pick a position and length
 * and start the thread, then play; stopPlayback or release ends playback. The writing flag guards
 * track and decoder between the callers and the thread, and position counts decoded samples for
 * the listener.
 */
package com.teltanix.libmad;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayer
{
	AudioTrack track;
	NativeMP3Decoder decoder;
	int bufferSize;
	private int sampleRate;

	int position = 0;

	/**
	 * Decode buffer shared with PlaybackTask, which fills bufferSize samples of it on each pass.
	 */
	short buffer[] = new short[1048576];

	private boolean ready = false;
	// Volatile: the player thread and its callers spin on these flags.
	volatile boolean active;
	volatile boolean running;
	volatile boolean threadRunning = false;
	volatile boolean finished = false;

	/**
	 * Shared with PlaybackTask as a busy flag: whoever sets it uses track and decoder until it is
	 * cleared. It is taken with compareAndSet, so only one thread can set it.
	 */
	final AtomicBoolean writing = new AtomicBoolean(false);

	private boolean opened = false;

	private Thread playerThread;
	private PlaybackTask task;

	private boolean keepDecoder;

	private int initResult;

	private void initTrack(){
		sampleRate = decoder.getAudioSamplerate();

		System.out.println("samplerate = " + sampleRate);


		// the minimum buffer is sized for stereo while the track itself is mono
		bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
	}


	/**
	 * Always returns 0, even when decoder init fails; play then does nothing because initResult is
	 * -1. The old track is released but the decoder is kept. A listener set before this call is
	 * dropped.
	 */
	public synchronized int open(int mp3Pos, int mp3Len){
		finished = false;

		keepDecoder = true;

		stopPlayback();

		// Blocks until the previous PlaybackTask has ended, then starts a new one that idles until
		// play sets active.
		startThread();

		initResult = decoder.initAudioPlayer(mp3Pos, mp3Len);

		if(initResult != -1){
			initTrack();

			active = false;

			position = 0;
		}

		listener = null;

		return 0;
	}
	
	/**
	 * Returns the decoder's SetDataFile result. Callers in WordActivity call release first.
	 */
	public int openFile(String path)
	{
		decoder = new NativeMP3Decoder();
		keepDecoder = true;		
		writing.set(false);
		opened = false;

		return decoder.SetDataFile(path);
	}

	/**
	 * Busy-waits on threadRunning, which PlaybackTask clears only after its loop exits.
	 */
	public void startThread(){
		
		while(threadRunning);//wait thread stop
		
	    running = true;
		active = false;

		task = new PlaybackTask(AudioPlayer.this);
		playerThread = new Thread(task);
		playerThread.start();
	}

    PlaybackListener listener;

    public void setListener(PlaybackListener listener){
        this.listener = listener;
    }

	/**
	 * Returns true only when it starts a track that was not playing. An already playing track just
	 * gets active set, and the method returns false.
	 */
	public boolean play()
	{

		if(initResult != -1){
			try
			{
				// 尝试播放
				if(track != null){
					if(track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
					{
						active = true;
						track.play();

						// 成功开始播放
						return true;
					}else
						active = true;
				}
			} catch(Exception e){e.printStackTrace();}
		}

		// 未开始新的播放
		return false;
	}
	
	/**
	 * Spins until it takes the writing flag, so it never releases the track in the middle of a
	 * write. Clearing running ends the PlaybackTask loop, and the task calls this itself when the
	 * data runs out.
	 */
	public boolean stopPlayback(){
		if(playerThread != null){
			active = false;
			running = false;
		}
		
		while(!writing.compareAndSet(false, true));
		
		if(track != null){
			track.release();
			track = null;
		}
		
		if(!keepDecoder){
			if(track != null){
				track.stop();
				track.release();
				
				track = null;
			}
			if(decoder != null){
				decoder.closeAduioFile();
				decoder = null;
			}
		
		}
		
		writing.set(false);
		
		return false;
	}

    /**
     * Unlike stopPlayback, this also closes the decoder, so openFile is needed before the next
     * open.
     */
    public void release(){
    	if(playerThread != null){
    		active = false;
    		running = false;
			
    	}
    	
    	while(!writing.compareAndSet(false, true));
    
    	if(track != null){
    		track.stop();
    		track.release();
    		track = null;
    	}
    	if(decoder != null){
    		decoder.closeAduioFile();
    		decoder = null;
    	}
    	
    	writing.set(false);
    }

};
