/*
 * Sets AnimationArchive.pendingCount back to 0, after message 610 sets it to 1, when the recorder
 * reports state 3 or 4 or any error.
 */
package app.draredor;

import com.milelia.RecorderStateListener;

class PlaybackListener implements RecorderStateListener {
  final PageMessageHandler owner;

  PlaybackListener(PageMessageHandler pageHandler) {
    this.owner = pageHandler;
  }

  @Override
  public void onStateChanged(int state) {
    if(state == 3 || state == 4) {
      AnimationArchive.pendingCount = 0;
    }

  }

  @Override
  public void onError(int errorCode) {
    AnimationArchive.pendingCount = 0;
  }
}
