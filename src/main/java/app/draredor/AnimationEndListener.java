/*
 * Marks the menu slide as finished: when the animation started by PageMessageHandler's 1002
 * message ends, it sets the reader's mode to 2 and hides its menu button.
 */
package app.draredor;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
  final PageMessageHandler handler;

  AnimationEndListener(PageMessageHandler pageHandler) {
    this.handler = pageHandler;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    this.handler.owner.mode = 2;
    this.handler.owner.menuButton.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }
}
