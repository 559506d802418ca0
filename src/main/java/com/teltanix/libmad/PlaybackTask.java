/*
 * Body of AudioPlayer's playback thread. While running, and only when active and the track is
 * playing, it takes the writing flag, decodes a buffer and writes it to the track. End of data
 * stops playback and marks finished. After the loop it clears threadRunning so startThread can go
 * on, then calls the listener off the UI thread.
 */
package com.teltanix.libmad;

import android.media.AudioTrack;

class PlaybackTask implements Runnable{

	final AudioPlayer player;

	PlaybackTask(AudioPlayer player){
		this.player = player;
	}

	@Override
	public void run() {
		int count;
    		
		while(player.running){
			player.threadRunning = true;
    			if(player.active){
					try {
						// 尝试向AudioTrack中写入音频数据
						synchronized(player.track){
    							if(player.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
    							if(player.track != null)//track is null after stop or release
    			        		if(player.decoder!=null&&player.writing.compareAndSet(false, true)){
				        				        			
				        			synchronized(player.decoder){
				        				count = player.decoder.getAudioBuf(player.buffer, player.bufferSize);
				        			}
    		
				        			// Writes bufferSize samples, whatever count was.
				        			player.track.write(player.buffer, 0, player.bufferSize);
				        			
				        			player.writing.set(false);
				        			
				        			// A count of zero or less means the decoder ran out;
				        			// stopPlayback clears running, which ends the loop.
				        			if(count <= 0){
				        				// 播放结束
				        				player.stopPlayback();
				        				player.finished = true;
				        			}else{
				        				player.position += count;
				        			}
				        
				        		}
						}
					} catch (Exception e) {
						player.writing.set(false);
						e.printStackTrace();
					}
			} //activing end
    			player.writing.set(false);
    		}
    		
    		player.writing.set(false);
    		player.threadRunning = false;
    	if(player.listener != null && player.finished) {
    		player.listener.onFinished(player.position);
    	}
    }
}
