/*
 * Spins while active is 1. Once solved is 1 and AnimationArchive.pendingCount drops to 0, it sends
 * message 0 to the owner's handler and resets solved, so the message goes out once per solve.
 */
package app.draredor;

class ChoiceWaitLoopRunnable implements Runnable {
    final p007 owner;
    ChoiceWaitLoopRunnable(p007 activity) {
        owner = activity;
    }
    public void run() {
        while(owner.active == 1){
            switch (owner.solved) {
                case 1:
                    if (AnimationArchive.pendingCount == 0) {
                        owner.handler.sendMessage(owner.handler.obtainMessage(0));
                        owner.solved = 0;
                    }
                    break;
            }
        }
    }
}
