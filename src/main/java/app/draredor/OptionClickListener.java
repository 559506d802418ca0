/*
 * Handles a tap on one of p008's option views. It finds which one was tapped, disables all four
 * and compares the index with the correct option packed into the current sprite's size. A right
 * choice shows one hint image, plays a yes sound and asks for state 2. A wrong choice, while fewer
 * than three attempts are counted, shows the other image, plays the no sound for that attempt,
 * counts it and asks for state 5.
 */
package app.draredor;

import android.view.View;

class OptionClickListener implements View.OnClickListener
{
    final p008 activity;
    
    OptionClickListener( p008 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        // For example, size 0x0402 gives four options with option 2 correct, so tapping
        // optionViews[2] stops the loop at i = 2.
        int i = 0;
        
        // high byte of size holds the option count, low byte the correct option
        for(i=0;i<(AnimationArchive.instance.sprites.get(activity.currentIndex).size>>8);i++)
            if(activity.optionViews[i] == v)
                break;
        
        activity.optionViews[i].requestFocusFromTouch();
        // All four views are disabled whatever the option count, so no second tap is taken until
        // they are enabled again.
        activity.optionViews[0].setEnabled(false);
        activity.optionViews[1].setEnabled(false);
        activity.optionViews[2].setEnabled(false);
        activity.optionViews[3].setEnabled(false);
        
        if( i==(AnimationArchive.instance.sprites.get(activity.currentIndex).size&0xff))
        {
            activity.hintImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k004_003));
            AnimationArchive.pendingCount = 1;
            AnimationArchive.instance.release();
            
            // A right answer on the first try plays yesSounds[0]; a right answer after any wrong
            // ones plays yesSounds[1].
            if(AnimationArchive.instance.attemptCount == 0)
                AnimationArchive.instance.playSound(activity, AnimationArchive.instance.yesSounds[0], activity);
            else
                AnimationArchive.instance.playSound(activity, AnimationArchive.instance.yesSounds[1], activity);
            
            activity.nextState = 2;

        }
        else
        {
            // After three counted attempts, a wrong tap plays nothing and leaves nextState alone,
            // but the hint image is still made visible below.
            if(AnimationArchive.instance.attemptCount < 3)
            {
                activity.hintImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.k004_004));
                AnimationArchive.pendingCount = 1;
                AnimationArchive.instance.release();
                AnimationArchive.instance.playSound(activity, AnimationArchive.instance.noSounds[AnimationArchive.instance.attemptCount], activity);
                AnimationArchive.instance.attemptCount++;
                // PlayLoop's state 5 sends message 3 if attemptCount is above 2 and message 2
                // otherwise.
                activity.nextState = 5;
            }
        }
        
        activity.hintImage.setVisibility(View.VISIBLE);
    }
}
