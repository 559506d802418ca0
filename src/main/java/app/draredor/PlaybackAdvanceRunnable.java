/*
 * Runs after the delay set by PlaybackHandler message 1. If translationShown is 0, it moves to the
 * next word unless already at the last one. Otherwise it resets translationShown and restarts the
 * current word at state 0.
 */
package app.draredor;

class PlaybackAdvanceRunnable implements Runnable {
    final PlaybackHandler owner;
    PlaybackAdvanceRunnable(PlaybackHandler handler) {
        owner = handler;
    }

    public void run() {
        if (owner.owner.translationShown == 0) {
            if(owner.owner.wordIndex != AnimationArchive.instance.sprites.size() - 1){
                owner.owner.wordIndex++;
                owner.owner.counter = 0;
            }
        } else {
            owner.owner.translationShown = 0;
            owner.owner.counter = 0;
        }
    }
}
