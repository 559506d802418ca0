/*
 * Selects box 6 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeSixFocusListener implements android.view.View.OnFocusChangeListener{
	ModeSixFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) activity.selectBox(6);
	}

final p001 activity;
}
