/*
 * Carries out the listening exercise's UI steps on the handler's thread. Message 0 shows the
 * current item and resets the answer. Message 1 shows the answer in blue, locks the field and
 * schedules a task. Message 2 enables the option buttons and hides the hint image. Message 3
 * focuses the right option and schedules a task. Each scheduled task is kept in pendingTask so
 * that the buttons can cancel it.
 */
package app.draredor;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.IOException;

class ListenHandler extends Handler {
    final p008 owner;
    ListenHandler(p008 activity) {
        owner = activity;
    }
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                try {
                    owner.showCurrentItem();
                    owner.resetAnswerState();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                owner.answerInput.setFocusableInTouchMode(false);
                owner.answerInput.setFocusable(false);
                owner.answerInput.setText(AnimationArchive.instance.sprites.get(owner.currentIndex).label);
                owner.answerInput.setTextColor(Color.BLUE);
                owner.pendingTask = new ListenEnableRunnable(this);
                // After 1080 ms, ListenEnableRunnable queues state 2 and clears pendingCount.
                owner.uiHandler.postDelayed(owner.pendingTask, 1000 + 80);
                break;

            case 2:
                // the upper byte holds the number of options
                int len = AnimationArchive.instance.sprites.get(owner.currentIndex).size >> 8;
                for (int i = 0; i < len; i++) {
                    owner.optionViews[i].setEnabled(true);
                }
                owner.hintImage.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // the lower byte holds the index of the right option
                int idx = AnimationArchive.instance.sprites.get(owner.currentIndex).size & 0xFF;
                owner.optionViews[idx].requestFocusFromTouch();
                owner.hintImage.setBackgroundDrawable(
                        owner.getResources().getDrawable(R.drawable.k004_003));
                owner.pendingTask = new ListenReleaseRunnable(this);
                // After 2160 ms, ListenReleaseRunnable queues state 2 and clears pendingCount.
                owner.uiHandler.postDelayed(owner.pendingTask, 2000 + 160);
                break;

        }
    }
}
