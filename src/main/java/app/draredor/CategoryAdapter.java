/*
 * Fills the section-label grid of p010 from that activity's own fields. It holds no views itself:
 * the count, items and views all come from owner, and getView recolours the stored label so that
 * only the one at owner.labelIndex is drawn selected.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The grid of section labels on p010. The label at labelIndex is shown selected.
 */
class CategoryAdapter extends BaseAdapter {
	final p010 owner;
	final Context context;

	CategoryAdapter(p010 activity, Context context) {
		owner = activity;
		this.context = context;
	}

	public int getCount() {
		return owner.labelCount;
	}

	public Object getItem(int position) {
		return owner.labelViews[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns p010's stored label instead of convertView or a new view, and sets both colours on
	 * every call, so a label that was selected goes back to transparent and black when the grid
	 * redraws.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == owner.labelIndex) {
			owner.labelViews[position].setBackgroundColor(Color.BLUE);
			owner.labelViews[position].setTextColor(Color.WHITE);
		} else {
			owner.labelViews[position].setBackgroundColor(Color.TRANSPARENT);
			owner.labelViews[position].setTextColor(Color.BLACK);
		}
		return owner.labelViews[position];
	}
}
