/*
 * Selects box 4 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeThreeFocusListener implements android.view.View.OnFocusChangeListener{
	ModeThreeFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) activity.selectBox(4);
	}

final p001 activity;
}
