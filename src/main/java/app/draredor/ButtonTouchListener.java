/*
 * Reacts to touches on the exit button: pressing swaps the button's background, and releasing
 * calls exitApp on the activity.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

/**
 * 退出按钮触摸响应事件监听器
 */
class ButtonTouchListener implements View.OnTouchListener {
	private final p000 activity;
	
	ButtonTouchListener(p000 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer-index bits, so multi-touch down and up events compare
		// correctly.
		if ((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN) {// 按下去
			activity.exitButton.setBackgroundDrawable(activity.getResources().
	   				 							   getDrawable(R.drawable.k000_001));
		} else if ((event.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) { // 松开后
            activity.exitApp();
		} 
		// Returning false leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}	
}
