/*
 * Drives p004's speaking step on the UI thread, one message number per stage. Message 0 sets up
 * the layout and plays the word, and message 1 queues its letters. Message 2 plays a prompt sound
 * with p004 as listener. Message 3 shows a hint and records for a set time, 4 plays that recording
 * back, and 5 hides the hint and opens the answer field for typing.
 */
package app.draredor;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;

import java.io.IOException;

class SpeechHandler extends Handler {
	SpeechHandler(p004 activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int duration;
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			try {
				activity.setupLayout();
				activity.playWord();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// The path of the word at wordIndex is queued letter by letter.
			activity.enqueueLetters(AnimationArchive.instance.sprites.get(activity.wordIndex).path);
			break;
		case 2:
			AnimationArchive.instance.release();
			AnimationArchive.instance.playSound(activity, R.raw.s004_000, activity);
			break;
		case 3:
			activity.hintImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k004_000));
			activity.hintImage.setVisibility(View.VISIBLE);
			// Any earlier recorder is discarded before a new one replaces it. Each new recorder
			// reports through RecorderCallback, which sets pendingCount to 0 when recording or
			// playback reaches state 3 or 4.
			if (AnimationArchive.instance.voiceRecorder != null) {
				AnimationArchive.instance.voiceRecorder.discardRecording();
			}
			AnimationArchive.instance.voiceRecorder = new com.milelia.VoiceRecorder();
			AnimationArchive.instance.voiceRecorder.setStateListener(new RecorderCallback(this));
			// The recording lasts the word's playing time plus 1000 ms, with a floor of 3000. A 1500
			// ms word gives 3000, and a 4200 ms word gives 5200.
			duration = (int) (activity.wordEndTime - activity.wordStartTime) + 1000;
			if (duration < 3000) {
				duration = 3000;
			}
			AnimationArchive.instance.voiceRecorder.startRecording(MediaRecorder.OutputFormat.THREE_GPP, ".3gpp", duration, activity);
			break;
		case 4:
			activity.hintImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k004_001));
			// Message 3 must have run first, because this plays back the recorder it created.
			AnimationArchive.instance.voiceRecorder.startPlayback();
			break;
		case 5:
			activity.hintImage.setVisibility(View.INVISIBLE);
			// Answers are limited to 8 characters, and the field is cleared, given its hint and
			// made focusable and enabled. Integer.MIN_VALUE as a colour is 0x80000000, which is
			// black at about half opacity.
			activity.answerField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			activity.answerField.requestLayout();
			activity.answerField.setText("");
			activity.answerField.setHint("点击这里输入单词");
			activity.answerField.setTextColor(Integer.MIN_VALUE);
			activity.answerField.setFocusableInTouchMode(true);
			activity.answerField.setEnabled(true);
			activity.answerField.setFocusable(true);
			break;
		}
	}

	final p004 activity;
}
