/*
 * Adapter that inflates the list2 row itself so it can size the text from the screen height:
 * 31/480 for drop-down rows and 24/480 for the closed view. On a 720-pixel-high screen this gives
 * 46 and 36 pixels.
 */
package app.draredor;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WordListAdapter2 extends ArrayAdapter
{ 
	final p012 activity;
	
	public WordListAdapter2( p012 activity, Context context, int textViewResourceId, List objects )
	{ 
		super( context, textViewResourceId, objects );
		
		this.activity = activity;
	}
	
	@Override
	public View getDropDownView( int position, View convertView, ViewGroup parent )
	{
		// The size is set only when a row is first inflated; recycled views keep the size they
		// were given.
		if( convertView == null )
		{
			convertView = LayoutInflater.from( activity.getApplicationContext() ).inflate( R.layout.list2, null );
			( ( TextView )convertView.findViewById( R.id.text1 ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 31 / 480 );
		}
		
		// super.getView, not getDropDownView, is used so that this inflated view is the one that
		// gets filled.
		return super.getView( position, convertView, parent );
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		if( convertView == null )
		{
			convertView = LayoutInflater.from( activity.getApplicationContext() ).inflate( R.layout.list2, null );
			( ( TextView )convertView.findViewById( R.id.text1 ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 24 / 480 );
		}
		
		// super.getView fills the given view with the item at this position.
		return super.getView( position, convertView, parent );
	}
}
