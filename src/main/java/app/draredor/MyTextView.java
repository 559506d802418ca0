package app.draredor;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that remembers where it was last touched and gives the word there: a run of ASCII
 * letters, or one CJK character.
 */
public class MyTextView extends TextView {
	private float touchX, touchY;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Recorded before the touch listener runs, so it can ask for the word under the finger.
		touchX = event.getX();
		touchY = event.getY();
		return super.dispatchTouchEvent(event);
	}

	public String getSelectedWord() {
		Layout layout = getLayout();
		CharSequence text = getText();
		if (layout == null || text.length() == 0)
			return "";
		int line = layout.getLineForVertical((int) touchY - getTotalPaddingTop() + getScrollY());
		float x = touchX - getTotalPaddingLeft() + getScrollX();
		int offset = layout.getLineStart(line), lineEnd = Math.min(layout.getLineEnd(line), text.length());
		while (offset < lineEnd - 1 && layout.getPrimaryHorizontal(offset + 1) <= x)
			offset++;
		char c = text.charAt(offset);
		if (isLetter(c)) {
			int start = offset, end = offset + 1;
			while (start > 0 && isLetter(text.charAt(start - 1)))
				start--;
			while (end < text.length() && isLetter(text.charAt(end)))
				end++;
			return text.subSequence(start, end).toString();
		}
		if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
			return String.valueOf(c);
		return "";
	}

	private static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
