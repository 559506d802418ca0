/*
 * Returns to the p012 list screen when clicked. FLAG_ACTIVITY_CLEAR_TOP finishes the activities
 * above an existing p012 in the task.
 */
package app.draredor;

import android.content.Intent;
import android.view.View;

/**
 * 点读教材按钮响应事件
 */
class ReturnToListListener implements View.OnClickListener {
	private final p000 activity;
	
	ReturnToListListener(p000 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		intent.setClass(activity, p012.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Called right after startActivity so that the slide animation applies to this transition.
		activity.overridePendingTransition(android.R.anim.slide_in_left ,android.R.anim.slide_out_right);
	}
}
