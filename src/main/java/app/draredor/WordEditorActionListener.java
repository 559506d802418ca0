/*
 * Runs when the user confirms the typed word. A case-insensitive match with the current item's
 * path locks the field, turns it blue and plays a success sound. Otherwise the text turns red and
 * an error sound plays. Returning false leaves the editor's default handling in place.
 */
package app.draredor;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

// checks the typed word against the current word
class WordEditorActionListener implements TextView.OnEditorActionListener {
    final p004 owner;
    WordEditorActionListener(p004 activity) {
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
                if (owner.answerField.getText().toString().compareToIgnoreCase(AnimationArchive.instance.sprites.get(owner.wordIndex).path) == 0) {
                    // After a right answer the field is disabled and unfocusable, so it cannot be
                    // edited again for this word.
                    owner.answerField.setEnabled(false);
                    owner.answerField.setFocusable(false);
                    owner.answerField.setTextColor(Color.BLUE);
                    // PlaybackLoopRunnable2 stays in its current state while pendingCount is 1.
                    AnimationArchive.pendingCount = 1;
                    if (AnimationArchive.instance.soundPlayer != null) {
                        AnimationArchive.instance.soundPlayer.release();
                    }
                    // The first success sound is for a right answer with no earlier miss, and the
                    // second is for a right answer after a miss.
                    if (AnimationArchive.instance.wrongCount == 0) {
                        AnimationArchive.instance.playSound(owner, AnimationArchive.instance.yesSounds[0], owner);
                    } else {
                        AnimationArchive.instance.playSound(owner, AnimationArchive.instance.yesSounds[1], owner);
                    }
                } else {
                    owner.answerField.setTextColor(Color.RED);
                    if (AnimationArchive.instance.soundPlayer != null) {
                        AnimationArchive.instance.soundPlayer.release();
                    }
                    // noSounds is indexed by wrongCount before the increment, which stops at 1.
                    // The first miss plays noSounds[0], and every later miss plays noSounds[1].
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
