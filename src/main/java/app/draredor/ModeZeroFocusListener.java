/*
 * Selects box 0 on p001 when the view gains focus; losing focus changes nothing.
 */
package app.draredor;

import android.view.View;

class ModeZeroFocusListener implements android.view.View.OnFocusChangeListener {
	ModeZeroFocusListener(p001 activity) {
		this.activity = activity;
	}

public void onFocusChange(View view, boolean hasFocus)
	{
		if (hasFocus)
			activity.selectBox(0);
	}

final p001 activity;
}
