/*
 * Callback through which VoiceRecorder reports numeric state changes and error codes to its one
 * listener.
 */
package com.milelia;

public interface RecorderStateListener {

	public void onStateChanged(int state);
	public void onError(int err);
	
}
