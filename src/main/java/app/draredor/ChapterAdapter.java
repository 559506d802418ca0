/*
 * Builds the rows of p000's chapter list. Each row's text is sized from the screen width and
 * coloured by selection, and then SimpleAdapter binds the data.
 */
package app.draredor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

public class ChapterAdapter extends SimpleAdapter {
  final p000 owner;

  public ChapterAdapter(p000 owner, Context context, List data, int resource, String[] from, int[] to) {
    super(context, data, resource, from, to);
    this.owner = owner;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if(convertView == null) {
      // The row is inflated with no parent, so list1 must hold a TextView with id listitem_name
      // for the lookup below.
      convertView = LayoutInflater.from(this.owner.getApplicationContext()).inflate(R.layout.list1, null);
    }

    TextView chapterName = (TextView)convertView.findViewById(R.id.listitem_name);
    // Integer maths: screen width 720 gives 720·28/640 = 31 px.
    chapterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenWidth * 28 / 640);
    // The selected row is coloured according to p000.ready. Other rows are reset
    // to defaults because views get recycled.
    if(this.owner.selectedIndex == position) {
      if(p000.ready) {
        chapterName.setBackgroundColor(Color.BLUE);
        chapterName.setTextColor(Color.WHITE);
      } else {
        chapterName.setBackgroundColor(0xFFC0C0C0);
        chapterName.setTextColor(Color.BLACK);
      }
    } else {
      chapterName.setTextColor(Color.BLACK);
      chapterName.setBackgroundColor(Color.TRANSPARENT);
    }

    // The styled view goes to SimpleAdapter as convertView, so SimpleAdapter binds the row data
    // into that same view instead of inflating another, and the colours set above are kept.
    return super.getView(position, convertView, parent);
  }
}
