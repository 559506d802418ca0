/*
 * Selects box 3 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeTwoFocusListener implements android.view.View.OnFocusChangeListener{
	ModeTwoFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) activity.selectBox(3);
	}

final p001 activity;
}
