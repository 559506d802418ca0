/*
 * Runs when the user confirms the answer field. A case-insensitive match with answerLetters turns
 * the text blue, plays one of two success sounds and moves the owner's loop to state 2. A mismatch
 * turns the text red and plays an error sound chosen by wrongCount. Returning false leaves the
 * editor's default handling in place.
 */
package app.draredor;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// checks the typed letters against the missing ones
class PracticeEditorActionListener implements TextView.OnEditorActionListener {
    final p006 owner;
    PracticeEditorActionListener(p006 activity) {
        owner = activity;
    }
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Go comes without a key event, and the editor then sends an Enter key flagged
        // FLAG_EDITOR_ACTION for the same press, which is not checked again.
        if (event == null ? actionId == EditorInfo.IME_ACTION_GO :
                (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0 &&
                (actionId == EditorInfo.IME_ACTION_GO ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
            try {

                if (owner.answerInput.getText().toString().compareToIgnoreCase(owner.answerLetters.toString()) == 0) {
                    owner.answerInput.setTextColor(Color.BLUE);
                    // State 2 of the owner's loop waits until pendingCount is back at 0 before it
                    // steps forward.
                    AnimationArchive.pendingCount = 1;
                    if (AnimationArchive.instance.soundPlayer != null) {
                        AnimationArchive.instance.soundPlayer.release();
                    }
                    // yesSounds[0] plays when there was no earlier miss, and yesSounds[1] plays
                    // after any wrong try.
                    if (AnimationArchive.instance.wrongCount == 0) {
                        AnimationArchive.instance.playSound(owner, AnimationArchive.instance.yesSounds[0], owner);
                    } else {
                        AnimationArchive.instance.playSound(owner, AnimationArchive.instance.yesSounds[1], owner);
                    }
                    owner.counter = 2;

                } else {
                    owner.answerInput.setTextColor(Color.RED);
                    if (AnimationArchive.instance.soundPlayer != null) {
                        AnimationArchive.instance.soundPlayer.release();
                    }

                    // wrongCount is 0 on the first miss and stops at 1, so noSounds is only read
                    // at 0 or 1. For example, the third miss still plays noSounds[1].
                    AnimationArchive.instance.playSound(owner, AnimationArchive.instance.noSounds[AnimationArchive.instance.wrongCount], null);
                    if (AnimationArchive.instance.wrongCount < 1) {
                        AnimationArchive.instance.wrongCount++;
                    }
                }
            } catch (Exception e) {
            }
        }

        return false;
    }
}
