/*
 * Handles the exit button of the listening screen. Pressing shows the pressed background, and
 * releasing finishes the owner with a slide transition. Returning false lets other touch handling
 * still run.
 */
package app.draredor;

import android.view.MotionEvent;
import android.view.View;

class ListenExitTouchListener implements View.OnTouchListener {
    final p008 owner;
    ListenExitTouchListener(p008 activity) {
        owner = activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            owner.exitButton.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.k000_001));
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            owner.finish();
            owner.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
        return false;
    }
}
