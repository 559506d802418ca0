/*
 * On touch down in the answer field, clears the fixed prompt text if it is still there. It then
 * limits input to the length of the current word's path, for example five characters for a
 * five-letter path.
 */
package app.draredor;

import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;

class HintClearTouchListener implements View.OnTouchListener {
    final p004 owner;
    HintClearTouchListener(p004 activity) {
        owner = activity;
    }
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (owner.answerField.getText().toString().equals("点击这里输入单词")) {
                owner.answerField.setText("");
            }
            owner.answerField.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(
                            AnimationArchive.instance.sprites.get(owner.wordIndex).path.length())});
            owner.answerField.requestLayout();
        }
        return false;
    }
}
