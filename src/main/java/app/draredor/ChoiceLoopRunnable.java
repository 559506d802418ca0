/*
 * Busy-waits on a background thread while running is 1 and acts on the owner's counter state.
 * State 0 asks the UI handler to show the current word. States 6 and 7 step back or forward one
 * word and restart at 0. After each pass, any value queued in nextState replaces counter.
 */
package app.draredor;

class ChoiceLoopRunnable implements Runnable {
    final p006 owner;
    ChoiceLoopRunnable(p006 activity) {
        owner = activity;
    }
    public void run() {
        while(owner.running == 1) {
            switch (owner.counter) {
                case 0:
                    AnimationArchive.pendingCount = 1;
                    owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(0));
                    owner.counter++;
                    break;
                case 2:
                    if (AnimationArchive.pendingCount == 0){
                        // State 2 steps forward only once pendingCount is 0. At the last word,
                        // counter stays at 2 and the loop keeps spinning there.
                        if(owner.wordIndex != AnimationArchive.instance.sprites.size() - 1){
                            owner.wordIndex++;
                            owner.counter = 0;
                        }
                    }
                    break;
                case 6:
                    if (owner.wordIndex != 0) {
                        owner.wordIndex--;
                        owner.counter = 0;
                    }
                    break;
                case 7:
                    if (owner.wordIndex != AnimationArchive.instance.sprites.size() - 1){
                        owner.wordIndex++;
                        owner.counter = 0;
                    }
                    break;
            }
            if (owner.nextState != -1) {
                owner.counter = owner.nextState;
                owner.nextState = -1;
            }
        }
    }
}
