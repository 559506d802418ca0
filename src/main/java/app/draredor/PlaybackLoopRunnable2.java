/*
 * Drives a word's steps from a background thread while running is 1. Each of states 1 to 6 waits
 * until AnimationArchive.pendingCount is 0, sets it to 1, sends the next message to the owner's
 * handler and moves on. Each UI step must therefore clear pendingCount when done, or the loop
 * stays in that state. State 0 starts a word, and state 7 moves to the next word once the last
 * step has finished. nextState, set from the UI thread, replaces counter after each pass.
 */
package app.draredor;

class PlaybackLoopRunnable2 implements Runnable {
    final p004 owner;
    PlaybackLoopRunnable2(p004 activity) {
        owner = activity;
    }
    public void run() {
        while(owner.running == 1) {
            switch (owner.counter) {
                case 0:
                    // A message 0 still queued, for example after a quick step back, is dropped so
                    // that only one is handled.
                    owner.handler.removeMessages(0);
                    // Set before sending so that state 1 waits until the handler's work clears it.
                    AnimationArchive.pendingCount = 1;
                    owner.handler.sendMessage(owner.handler.obtainMessage(0));
                    owner.counter++;
                    break;
                case 1:
                    if (AnimationArchive.pendingCount == 0){
                        AnimationArchive.pendingCount = 1;
                        owner.handler.sendMessage(owner.handler.obtainMessage(1));
                        owner.counter++;
                    }
                    break;
                case 2:
                    if (AnimationArchive.pendingCount == 0){
                        AnimationArchive.pendingCount = 1;
                        owner.handler.sendMessage(owner.handler.obtainMessage(0));
                        owner.counter++;
                        // wordStartTime and wordEndTime record when states 2 and 3 send their
                        // messages, which brackets the step between them.
                        owner.wordStartTime = System.currentTimeMillis();
                    }
                    break;
                case 3:
                    if (AnimationArchive.pendingCount == 0){
                        AnimationArchive.pendingCount = 1;
                        owner.handler.sendMessage(owner.handler.obtainMessage(2));
                        owner.counter++;
                        owner.wordEndTime = System.currentTimeMillis();
                    }
                    break;
                case 4:
                    if (AnimationArchive.pendingCount == 0){
                        AnimationArchive.pendingCount = 1;
                        owner.handler.sendMessage(owner.handler.obtainMessage(3));
                        owner.counter++;
                    }
                    break;
                case 5:
                    if (AnimationArchive.pendingCount == 0){
                        AnimationArchive.pendingCount = 1;
                        owner.handler.sendMessage(owner.handler.obtainMessage(4));
                        owner.counter++;
                    }
                    break;
                case 6:
                    if (AnimationArchive.pendingCount == 0){
                        AnimationArchive.pendingCount = 1;
                        owner.handler.sendMessage(owner.handler.obtainMessage(5));
                        owner.counter++;
                    }
                    break;
                case 7:
                    if (AnimationArchive.pendingCount == 0){
                        // At the last word, counter stays at 7, so the loop spins here until
                        // nextState moves it.
                        if(owner.wordIndex != AnimationArchive.instance.sprites.size() - 1){
                            owner.wordIndex++;
                            owner.counter = 0;
                        }
                    }
                    break;
                // step back one word
                case 66:
                    // States 66 and 77 are reached only through nextState. At either end of the
                    // list they leave the word as it is.
                    if (owner.wordIndex != 0) {
                        owner.wordIndex--;
                        owner.counter = 0;
                    }
                    break;
                // step forward one word
                case 77:
                    if(owner.wordIndex != AnimationArchive.instance.sprites.size() - 1){
                        owner.wordIndex++;
                        owner.counter = 0;
                    }
                    break;
            }
            // apply a pending state change
            if (owner.nextState != -1) {
                // This is checked after the switch, so a queued 66 or 77 overrides whatever state
                // the switch just set.
                owner.counter = owner.nextState;
                owner.nextState = -1;
            }
        }
    }
}
