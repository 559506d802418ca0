/*
 * Jumps p001 to a typed page when the go action, Enter or the centre key arrives, and then hides
 * the soft keyboard. Text that fails to parse is ignored.
 */
package app.draredor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PageNumberEditorListener implements TextView.OnEditorActionListener {
	PageNumberEditorListener(p001 activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)))
        {
            try {
				int newPage = Integer.parseInt(activity.pageInput.getText().toString());
				// The typed number is halved to give a readCount: typing 7 or 6 both give 3.
				newPage /= 2;
				int oldPage = AnimationArchive.readCount;
				// The jump happens only below the table count and only when it changes readCount.
				// oldPage then chooses the flip: 0 for a move back and 1 for a move forward.
				if((newPage < AnimationArchive.instance.header.tableInfo.count) && (newPage != AnimationArchive.readCount))
	            {
					AnimationArchive.readCount = newPage;
					activity.flipPage(AnimationArchive.readCount);
					if(oldPage > AnimationArchive.readCount) p001.pageView.startFlip(0);
					else p001.pageView.startFlip(1);
	            }
			} catch (Exception e) {
            }
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
            					.hideSoftInputFromWindow(activity.pageInput.getWindowToken(), 0);
        }
        return false;
	}

	final p001 activity;
}
