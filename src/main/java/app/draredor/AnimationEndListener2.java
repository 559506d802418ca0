package app.draredor;

import android.view.View;
import android.view.animation.Animation;

import java.io.IOException;

class AnimationEndListener2 implements android.view.animation.Animation.AnimationListener{
	AnimationEndListener2(p001 activity) {
		this.activity = activity;
	}

/**
 * Runs once the menu slide-out ends. It hides the menu and shows the button
 * again.
 */
public void onAnimationEnd(Animation bottomAnimation) {
		activity.menuLayout.setVisibility(View.GONE);
		activity.menuButton.setVisibility(View.VISIBLE);
		// Raised here, pendingCount stops StateLoopRunnable from acting until something clears it.
		AnimationArchive.pendingCount = 1;
		activity.state = activity.pendingPage;
		// Page 6 is never entered directly; it maps back to the page that was last shown.
		if(activity.state == 6) activity.state = activity.lastPage;
		switch(activity.state) {
		case 0:
			AnimationArchive.instance.release();
			AnimationArchive.instance.playSound(activity, R.raw.knock, null);
			activity.mode = 0;
			activity.tapState = 0;
			activity.topLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			AnimationArchive.instance.release();
			activity.mode = 0;
			activity.tapState = 0;
			activity.topLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			activity.mode = 0;
			// Speech needs queued strings. tapState 2 is the value StateLoopRunnable's case 2 waits
			// for. With no strings, the noread sound plays and state falls back to 0.
			if(AnimationArchive.instance.texts.size() != 0) {
				activity.topLayout.setVisibility(View.GONE);
				activity.popAndPlay();
				activity.tapState = 2;
			} else {
				AnimationArchive.instance.release();
				AnimationArchive.instance.playSound(activity, R.raw.noread, null);
				activity.state = 0;
				activity.tapState = 0;
				activity.topLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			activity.mode = 0;
			// tapState is set to 1 before playNext. An empty frame list plays noexplain and returns to
			// state 0.
			activity.tapState = 1;
			if(AnimationArchive.instance.frameIds.size() != 0) {
				try {
					AnimationArchive.instance.playNext();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				AnimationArchive.instance.release();
				AnimationArchive.instance.playSound(activity, R.raw.noexplain, null);
				activity.state = 0;
				activity.tapState = 0;
				activity.topLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			activity.mode = 0;
			activity.tapState = 0;
			// Only acts when lastPage is below 5. An empty shape list plays noexercise and resets
			// to state 0.
			if(activity.lastPage < 5) {
				if(AnimationArchive.instance.areaList.size() != 0) {
					AnimationArchive.instance.reloadFrames();
				} else {
					AnimationArchive.instance.release();
					AnimationArchive.instance.playSound(activity, R.raw.noexercise, null);
					activity.state = 0;
					activity.topLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			activity.mode = 0;
			activity.tapState = 0;
			activity.topLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onAnimationRepeat(Animation bottomAnimation) {
	}

	public void onAnimationStart(Animation bottomAnimation) {
	}

final p001 activity;
}
