/*
 * Selects box 2 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeOneFocusListener implements android.view.View.OnFocusChangeListener {
	ModeOneFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) activity.selectBox(2);
	}

final p001 activity;
}
