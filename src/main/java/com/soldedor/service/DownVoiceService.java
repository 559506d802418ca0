package com.soldedor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads a word's voice file (extras voiceUrl and voiceName) on a thread of its own.
 */
public class DownVoiceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new RetryDownloadTask(this, intent.getStringExtra("voiceName"), intent.getStringExtra("voiceUrl"))).start();
		return START_NOT_STICKY;
	}
}
