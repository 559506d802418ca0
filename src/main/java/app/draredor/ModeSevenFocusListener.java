/*
 * Selects box 7 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeSevenFocusListener implements android.view.View.OnFocusChangeListener{
	ModeSevenFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) activity.selectBox(7);
	}

final p001 activity;
}
