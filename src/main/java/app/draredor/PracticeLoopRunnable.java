/*
 * Loops on a background thread while running is 1, stepping counter through the owner's word
 * cycle. State 0 asks the UI handler to show the word, and state 1 waits for pendingCount to
 * clear. States 6 and 7 step back or forward one word. nextState, set by the buttons, overrides
 * counter after each pass.
 */
package app.draredor;

class PracticeLoopRunnable implements Runnable {
    final p005 owner;
    PracticeLoopRunnable(p005 activity) {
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
                case 1:
                    if (AnimationArchive.pendingCount == 0) {
                        // When a translation is shown, state 1 restarts the word with the flag
                        // cleared instead of sending message 1.
                        if (owner.translationShown == 0) {
                            owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(1));
                            owner.counter++;
                        } else {
                            owner.counter = 0;
                            owner.translationShown = 0;
                        }
                    }
                    break;
                case 6:
                    if (owner.wordIndex != 0) {
                        owner.wordIndex--;
                        owner.translationShown = 0;
                        owner.counter = 0;
                    }
                    break;
                case 7:
                    if (owner.wordIndex != AnimationArchive.instance.sprites.size() - 1) {
                        owner.wordIndex++;
                        owner.translationShown = 0;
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
