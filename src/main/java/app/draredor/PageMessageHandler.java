/*
 * Dispatches numbered messages on the p001 reader's thread. They drive its page view, its state,
 * mode and tapState fields, its top bar and menu, and the shared AnimationArchive instance's
 * sound, recorder and text queue. Codes 1000 and 1001 turn a page and start a curl. Codes 610 to
 * 613 play a sound, record, play back and hide the cursor. Codes 1002 and 1003 slide the menu.
 * Codes 0 to 3 redraw, drain the text queue, reset or schedule an advance. Other codes are
 * ignored.
 */
package app.draredor;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.milelia.VoiceRecorder;

import java.io.IOException;

class PageMessageHandler extends Handler {
    final p001 owner;

    PageMessageHandler(p001 activity) {
        this.owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 0:
                if (this.owner.state == 2) {
                    this.owner.positionCursor();
                }
                // setPageMatrix also recomputes the view's page bounds, which drawBackFold
                // compares against the lifted corner, so it runs before the redraw is requested.
                p001.pageView.setPageMatrix(this.owner.matrix);
                p001.pageView.invalidate();
                break;
            case 1:
                // Plays queued strings one at a time. When the queue is empty, the reader goes
                // idle and the top bar becomes visible.
                if (AnimationArchive.instance.texts.size() != 0) {
                    this.owner.popAndPlay();
                    break;
                }
                this.owner.state = 0;
                this.owner.tapState = 0;
                this.owner.hideCursor();
                this.owner.topLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.owner.state = 0;
                this.owner.mode = 0;
                this.owner.tapState = 0;
                this.owner.topLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                (new Handler()).postDelayed(new PageAdvanceTask(this), 1080L);
                break;
            case 610:
                owner.startTime = System.currentTimeMillis();
                // pendingCount is set to 1 here and cleared to 0 by PlaybackListener when the
                // recorder reports state 3 or 4 or an error.
                AnimationArchive.pendingCount = 1;
                // Any earlier player is released before playSound replaces it, so two players are
                // never left open at once.
                if (AnimationArchive.instance.soundPlayer != null) {
                    AnimationArchive.instance.soundPlayer.release();
                }
                AnimationArchive.instance.playSound(owner, R.raw.s004_000, owner);
                break;
            case 611:
                this.owner.showHelpHint();
                // An earlier recorder's recording is discarded before a new recorder replaces it.
                if (AnimationArchive.instance.voiceRecorder != null) {
                    AnimationArchive.instance.voiceRecorder.discardRecording();
                }
                AnimationArchive.instance.voiceRecorder = new VoiceRecorder();
                AnimationArchive.instance.voiceRecorder.setStateListener(new PlaybackListener(this));
                // Recording length is the gap between startTime and lastTime plus one second, with
                // a floor of 3000 ms: a 1500 ms gap gives 2500, raised to 3000, and a 4200 ms gap
                // gives 5200.
                int duration = (int) (this.owner.startTime - this.owner.lastTime) + 1000;
                if (duration < 3000)
                    duration = 3000;
                AnimationArchive.instance.voiceRecorder.startRecording(MediaRecorder.OutputFormat.THREE_GPP, ".3gpp", duration, this.owner);
                break;
            case 612:
                this.owner.cursor.setBackgroundDrawable(this.owner.getResources().getDrawable(R.drawable.k004_001));
                // Needs an earlier 611 message to have created voiceRecorder.
                AnimationArchive.instance.voiceRecorder.startPlayback();
                break;
            case 613:
                this.owner.hideCursor();
                break;
            case 1000:
                // Skipped while state is -1. readCount is lowered before flipPage loads it. An
                // IOException is only printed, and the curl still starts; startFlip(0) lifts the
                // bottom-left corner.
                if (this.owner.state != -1) {
                    AnimationArchive.readCount = AnimationArchive.readCount - 1;
                    try {
                        this.owner.flipPage(AnimationArchive.readCount);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    p001.pageView.startFlip(0);
                }
                break;
            case 1001:
                if (this.owner.state != -1) {
                    // Mirror of 1000: readCount goes up and startFlip(1) lifts the bottom-right
                    // corner.
                    AnimationArchive.readCount = AnimationArchive.readCount + 1;
                    try {
                        this.owner.flipPage(AnimationArchive.readCount);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    p001.pageView.startFlip(1);
                }
                break;
            case 1002:
                if (this.owner.state == 2) {
                    this.owner.hideCursor();
                    this.owner.state = 0;
                }
                // mode 1 holds while the menu slides out. AnimationEndListener sets mode 2 when it
                // finishes.
                this.owner.tapState = 2;
                this.owner.mode = 1;
                this.owner.menuLayout.setVisibility(View.VISIBLE);
                this.owner.topLayout.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(this.owner, R.anim.move_out);
                animation.setAnimationListener(new AnimationEndListener(this));
                this.owner.menuLayout.startAnimation(animation);
                break;
            case 1003:
                this.owner.slideInMenu(this.owner.returnState);
                break;
            default:
                break;
        }
    }
}
