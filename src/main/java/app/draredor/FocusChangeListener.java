/*
 * When the watched view gains focus, selects box 1 on the p001 activity; losing focus does
 * nothing.
 */
package app.draredor;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
  final p001 activity;

  FocusChangeListener(p001 activity) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if(hasFocus) {
      this.activity.selectBox(1);
    }

  }
}
