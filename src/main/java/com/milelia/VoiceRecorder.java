/*
 * Records microphone audio into one file on external storage and plays it back. It reports to an
 * optional RecorderStateListener with state codes (1 recording, 2 playing, 3 maximum duration
 * reached, 4 playback finished, 0 idle) and error codes 1 and 2. Both start methods call stopAll
 * first, so the recorder and the player are never active together. Every recording reuses the same
 * output file until discardRecording deletes it, and startPlayback needs that file. MediaPlayer
 * and MediaRecorder call back through the three listener methods at the end.
 */
package com.milelia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaRecorder.OnInfoListener{
    /**
     * Last state passed to setState; 0 is idle.
     */
    int state = 0;
    RecorderStateListener listener = null;
    /**
     * Set when recording or playback starts; stopRecording derives duration from it.
     */
    long startTime = 0;
    /**
     * Length of the last recording in whole seconds.
     */
    int duration = 0;
    File outputFile = null;
    MediaRecorder recorder = null;
    MediaPlayer player = null;

    private void setState(int state){
        // Notifies only on a real change, so repeated stops report 0 once.
        if(state != this.state){
            this.state = state;
            notifyState(this.state);
        }
    }

    private void notifyState(int state){
        if(listener != null){
            listener.onStateChanged(state);
        }
    }

    private void notifyError(int error){
        if (listener != null) {
            listener.onError(error);
        }
    }

    public void discardRecording(){
        stopAll();
        if(outputFile != null){
            outputFile.delete();
        }
        outputFile = null;
        duration = 0;
        // Bypasses setState so the listener hears 0 even when the state already is 0.
        notifyState(0);
    }

    public void startRecording(int fileFormat, String fileExt, int maxTime, Context context){
        stopAll();
        // The file is created once and kept, so each new recording writes over the previous one at
        // the same path.
        if(outputFile == null){
            if(!Environment.getExternalStorageDirectory().canWrite()){
                new File("/sdcard/sdcard");
            }
            try{
                outputFile = new File(Environment.getExternalStorageDirectory() + "/" + "recording" + 484895 + fileExt);
                outputFile.createNewFile();
            }catch(IOException e){
                // Error 1: the output file could not be created and nothing was started.
                notifyError(1);
                return;
            }
        }

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder settings
        // and output file, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(fileFormat);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioEncodingBitRate(0x10000);
        recorder.setAudioSamplingRate(44100);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        // maxTime is in milliseconds; reaching it triggers onInfo.
        recorder.setMaxDuration(maxTime);
        recorder.setOnInfoListener(this);
        try {
            recorder.prepare();
        }catch (IOException ex){
            notifyError(2);
            // A recorder that failed to prepare is reset and released so it holds no native
            // resources; outputFile is kept for the next attempt.
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }

        try{
            recorder.start();
        } catch (RuntimeException e){
            AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            recorder.reset();
            recorder.release();
            recorder = null;
            notifyError(2);
            return;
        }

        // Timed only after start succeeded, so a failed start never sets the clock.
        startTime = System.currentTimeMillis();
        setState(1);
    }

    public void setStateListener(RecorderStateListener listener){
        this.listener = listener;
    }

    public void stopRecording(){
        if(recorder != null){
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when no audio was captured yet; the recorder is still released
            }
            recorder.release();
            recorder = null;
            // Integer division truncates: started at 10000 ms and stopped at 12900 ms gives 2
            // seconds.
            duration = (int)((System.currentTimeMillis() - startTime) / 1000L);
            setState(0);
        }
    }

    public void startPlayback(){
        stopAll();
        player = new MediaPlayer();
        try {
            // Precondition: outputFile was set by an earlier startRecording.
            player.setDataSource(outputFile.getAbsolutePath());
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException ex){
            // Error 2 for a rejected data source, error 1 for an I/O failure while loading the
            // file.
            notifyError(2);
            player.release();
            player = null;
            return;
        } catch (IOException e){
            notifyError(1);
            player.release();
            player = null;
            return;
        }

        startTime = System.currentTimeMillis();
        setState(2);
    }

    public void stopPlayback(){
        if(player != null){
            player.stop();
            player.release();
            player = null;
            setState(0);
        }
    }

    public void stopAll(){
        stopRecording();
        stopPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // stopAll releases the finished player and reports 0; 4 then follows as a one-off
        // completion event.
        stopAll();
        setState(4);
        // Written directly so no second 0 is sent and the next real change notifies again.
        state = 0;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stopAll();
        notifyError(1);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            setState(3);
            // Reset without notifying; since the state is then 0, a later stopRecording sends no 0
            // to the listener.
            state = 0;
        }
    }
}
