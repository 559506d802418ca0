/*
 * Checks the typed answer against the current sprite's label when the editor submits. It then
 * plays a yes or no sound and sets nextState, which PlayLoop copies into p008's state. A correct
 * answer locks the field, turns it black, hides the keyboard and asks for state 2. A wrong answer
 * turns the text red. While fewer than three attempts are counted, it also plays the no sound for
 * this attempt, counts the attempt and asks for state 3. On the third counted attempt the field is
 * locked and the keyboard hidden.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AnswerEditorListener implements TextView.OnEditorActionListener
{
    final p008 activity;
    
    AnswerEditorListener( p008 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Either the GO action or an ENTER or DPAD_CENTER key counts as submitting the answer. GO
        // comes without a key event; the Enter key the editor sends after it carries
        // FLAG_EDITOR_ACTION and is not counted again.
        if (event == null ? actionId == EditorInfo.IME_ACTION_GO : (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0 &&
                (actionId == EditorInfo.IME_ACTION_GO||(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)||(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)))
        {
            try
            {
                String sInput = activity.answerInput.getText().toString();
                ScanResult item = AnimationArchive.instance.sprites.get(activity.currentIndex);
                
                // The comparison ignores case, so "Cat" matches a label "cat".
                if(sInput.compareToIgnoreCase(item.label) == 0)
                {
                    activity.answerInput.setFocusableInTouchMode(false);
                    activity.answerInput.setFocusable(false);
                    activity.answerInput.setTextColor(Color.BLACK);  
                    // PlayLoop's states 2, 3 and 5 go on only when pendingCount is 0, so setting
                    // it to 1 here holds the next state until something clears it.
                    AnimationArchive.pendingCount = 1;
                    AnimationArchive.instance.release();
                    
                    // An attemptCount of 0 means right on the first try, which plays yesSounds[0];
                    // a right answer after any wrong ones plays yesSounds[1].
                    if(AnimationArchive.instance.attemptCount == 0)
                        AnimationArchive.instance.playSound(activity, AnimationArchive.instance.yesSounds[0], activity);
                    else
                        AnimationArchive.instance.playSound(activity, AnimationArchive.instance.yesSounds[1], activity);
                    
                    // next state for the play loop
                    activity.nextState = 2;
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.answerInput.getWindowToken(), 0);
                }
                else
                {
                    activity.answerInput.setTextColor(Color.RED);
                    
                    // Once three attempts are counted, a wrong answer only turns the text red: no
                    // sound plays and nextState is left alone.
                    if(AnimationArchive.instance.attemptCount < 3)
                    {   
                        AnimationArchive.pendingCount = 1;
                        AnimationArchive.instance.release();
                        // The index is read before the increment, so attempts 0, 1 and 2 play
                        // noSounds[0], [1] and [2].
                        AnimationArchive.instance.playSound(activity, AnimationArchive.instance.noSounds[AnimationArchive.instance.attemptCount], activity);
                        AnimationArchive.instance.attemptCount++;
                    
                        if(AnimationArchive.instance.attemptCount>=3)
                        {
                            activity.answerInput.setFocusableInTouchMode(false);
                            activity.answerInput.setFocusable(false);
                            
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(activity.answerInput.getWindowToken(), 0);
                        }
                        
                        // In PlayLoop, state 3 waits for pendingCount to reach 0. It then sends
                        // message 1 only if attemptCount is above 2.
                        activity.nextState = 3;
                    }
                }
                
            }
            catch(Exception ex){}
        }
        
        // Returning false leaves the action unconsumed.
        return false;
    }
}
