/*
 * Selects box 5 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeFiveFocusListener implements android.view.View.OnFocusChangeListener{
	ModeFiveFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) activity.selectBox(5);
	}

final p001 activity;
}
