/*
 * Runs after the delay posted by message 3. It moves AnimationArchive to the next sprite and
 * reloads its frames, or, at the last sprite, resets the reader and shows its top bar.
 */
package app.draredor;

import android.view.View;

class PageAdvanceTask implements Runnable {
  final PageMessageHandler handler;

  PageAdvanceTask(PageMessageHandler pageHandler) {
    this.handler = pageHandler;
  }

  @Override
  public void run() {
    // With an empty sprites list the last index is -1, so the advance branch runs unless
    // currentIndex is also -1.
    if(AnimationArchive.instance.currentIndex != AnimationArchive.instance.sprites.size() - 1) {
      ++AnimationArchive.instance.currentIndex;
      AnimationArchive.instance.reloadFrames();
      this.handler.owner.mode = 0;
      this.handler.owner.tapState = 0;
    } else {
      this.handler.owner.state = 0;
      this.handler.owner.mode = 0;
      this.handler.owner.tapState = 0;
      this.handler.owner.topLayout.setVisibility(View.VISIBLE);
    }

  }
}
