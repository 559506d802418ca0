/*
 * Spins without sleeping over p008's state, sending questionHandler messages and moving
 * currentIndex through AnimationArchive's sprites. The answer and option listeners ask for a state
 * by writing nextState. States 2, 3 and 5 hold until AnimationArchive.pendingCount is back to 0.
 */
package app.draredor;

/**
 * Play loop that steps through items. It is driven by activity.state and runs while
 * activity.active is 1.
 */
class PlayLoop implements Runnable
{
    final p008 activity;
    
    PlayLoop( p008 activity )
    {
        this.activity = activity;
    }
    
    public void run()
    {
        while( activity.active == 1 )
        {
            // States not listed here, such as 1, 4 and 6, do nothing and wait for a new
            // nextState.
            switch( activity.state )
            {
                case 0:
                    // Drops any message 0 still queued, so only one is pending for the new index.
                    activity.questionHandler.removeMessages( 0 );
                    // Set to 1 so that a later waiting state holds until pendingCount is cleared.
                    AnimationArchive.pendingCount = 1;
                    activity.questionHandler.sendMessage( activity.questionHandler.obtainMessage( 0 ) );
                    // State 1 has no case, so the loop idles there until a listener writes
                    // nextState.
                    activity.state++;
                    break;
                    
                case 3:
                    if( AnimationArchive.pendingCount == 0 )
                    {
                        // Message 1 goes out only once the third wrong attempt is counted
                        // (attemptCount 3).
                        if(AnimationArchive.instance.attemptCount>2)
                            activity.questionHandler.sendMessage(activity.questionHandler.obtainMessage(1));
                        
                        // Moves to the idle state 4.
                        activity.state++;
                    }
                    break;

                case 5:
                    if( AnimationArchive.pendingCount == 0 )
                    {
                        // Either branch sends one message and moves to the idle state 6.
                        if(AnimationArchive.instance.attemptCount>2)
                        {
                            activity.questionHandler.sendMessage(activity.questionHandler.obtainMessage(3));
                            activity.state++;
                        }
                        else
                        {
                            activity.questionHandler.sendMessage(activity.questionHandler.obtainMessage(2));
                            activity.state++;
                        }
                    }
                    break;
            
                case 2:
                    if( AnimationArchive.pendingCount == 0 )
                    {
                        // At the last sprite the state stays 2 and is checked again on every pass.
                        // For example, with 10 sprites, index 9 never advances.
                        if( activity.currentIndex != (AnimationArchive.instance.sprites.size()-1))
                        {
                            activity.currentIndex++;
                            activity.state = 0;
                        }
                    }
                    break;
                    
                // States 7 and 8 step back and forward without waiting for pendingCount. At either
                // end the state stays and is checked again.
                case 7:
                    if(activity.currentIndex != 0)
                    {
                        activity.currentIndex--;
                        activity.state = 0;
                    }
                    break;
                    
                case 8:
                    if(activity.currentIndex != (AnimationArchive.instance.sprites.size()-1))
                    {
                        activity.currentIndex++;
                        activity.state = 0;
                    }
                    break;
                    
                default:break;
            }
            
            // UI listeners write nextState. It is copied into state only here, between
            // passes, and then reset to -1.
            if( activity.nextState != -1 )
            {
                // Because this runs after the switch, a nextState written during the pass
                // overrides any change the switch made to state.
                activity.state = activity.nextState;
                activity.nextState = -1;
            }
        }
    }
}
