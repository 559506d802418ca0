/*
 * Shows readCount as 2×readCount+1. With focus, the field holds the bare number with the cursor at
 * its end. Without focus it holds current/last, where last is 2×count−1, so readCount 3 with a
 * count of 5 shows 7/9.
 */
package app.draredor;

import android.view.View;

class PageNumberFocusListener implements View.OnFocusChangeListener {
	PageNumberFocusListener(p001 activity) {
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			activity.pageInput.setText(String.format("%d", AnimationArchive.readCount * 2 + 1));
			activity.pageInput.setSelection(String.format("%d", AnimationArchive.readCount * 2 + 1).length());
		} else {
			activity.pageInput.setText(String.format("%d/%d", AnimationArchive.readCount * 2 + 1, AnimationArchive.instance.header.tableInfo.count * 2 - 1));
		}
	}

	final p001 activity;
}
