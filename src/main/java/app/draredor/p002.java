/*
 * Shows one directory level of the open .adr archive, with the names taken from
 * AnimationArchive.texts. The first tap on a row selects it and plays a preview; a second tap
 * sends message 1 to the handler. openItem enters a subfolder by pushing the archive state, or
 * picks the screen for a leaf entry from its frame-type letter. Back pops one level, or at the top
 * level returns to p000 or p001 according to the header mode.
 */
package app.draredor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Directory screen for an opened .adr file. Nested folders are handled through the state stack in
 * AnimationArchive.
 */
public class p002 extends Activity implements OnItemClickListener {
	ListView listView;
	static boolean ready = true;
	/**
	 * A value of -1 means no row is selected, so the next tap on any row counts as a first tap.
	 */
	int selectedPosition;
	Handler handler;
	SimpleAdapter adapter;
	List items = new ArrayList();
	Button exitButton;

	public p002() {
		handler = new PageHandler(this);
	}
	
    /**
     * It is synchronized together with onItemClick, so a tap cannot change selectedPosition while
     * an entry is being opened.
     */
    synchronized void openItem() {
		try {
			// An entry type of 1 is a folder: its index is pushed on the archive's state stack,
			// and the child names are loaded into texts.
			if (AnimationArchive.instance.readEntryType(selectedPosition) == 1) {//是集目录
				AnimationArchive.instance.pushState( selectedPosition);
				try {
					AnimationArchive.instance.readStringList();//下级目录
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The selection is reset because the row indices now refer to the new level.
				selectedPosition=-1;
				refreshItems();
			} else {
				Intent intent = new Intent();
				boolean proceed = true;
				// Each known frame type calls readSprites first; a result of -1 means loading
				// failed, and no screen is started. An unlisted type is ignored in the same way.
				int type = AnimationArchive.instance.readFrameType(selectedPosition);
				switch (type) {
				case 65://A
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if( proceed )
						intent.setClass(this, p003.class);
					break;
				case 68://D
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if( proceed )
						intent.setClass(this, p003.class);
					break;
				case 69://E
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if( proceed )
						intent.setClass(this, p003.class);
					break;
				case 79://O
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if( proceed )
						intent.setClass(this, p003.class);
					break;
				case 66://B
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if( proceed )
						intent.setClass(this, p004.class);
					break;
				case 67://C
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if (proceed) {
						intent.setClass(this,
								p006.class);
					}
					break;
				case 70://F
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if (proceed) {
						intent.setClass(this,
								p009.class);
					}
					break;
				case 71://G
				case 72://H
				case 73://I
				case 74://J
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if (proceed) {
						intent.setClass(this, p008.class);
					}
					break;
				case 75://K
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if (proceed) {
						intent.setClass(this, p005.class);
					}
					break;
				case 77://M
					proceed = (-1 != AnimationArchive.instance.readSprites(selectedPosition));
					if (proceed) {
						intent.setClass(this, p007.class);
					}
					break;
				default:
					proceed=false;
				}
				if (proceed) {
					// The display name is copied from texts before the launch so the started
					// screen can read it from AnimationArchive.
					AnimationArchive.instance.name = AnimationArchive.instance.texts.get(selectedPosition)
						.toString();
					intent.setFlags(
					       Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				    overridePendingTransition(android.R.anim.slide_in_left,   
                            android.R.anim.slide_out_right);
				    
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
    
	/**
	 * Rebuilds the rows from the current texts, then asks for a redraw with message 0 and notifies
	 * the adapter.
	 */
	public void refreshItems() {
		items.clear();
		for (int i = 0; i < AnimationArchive.instance.texts.size(); i++) {
			Map item = new HashMap();
			item.put("name", AnimationArchive.instance.texts.get(i));//教材名
			items.add(item);
		}
		handler.sendMessage(handler.obtainMessage(0));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( 
				WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p002);
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			// Loads the names for the directory that p000 set through tableOffset and entryCount.
			AnimationArchive.instance.readStringList();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		listView = (ListView) this.findViewById(R.id.listView1);
		Rect rc = new Rect();
		// Uses p000's static screen size, so it relies on p000 having run readScreenSize first.
		rc.left = 164*p000.screenWidth/640;
		rc.right = 64*p000.screenWidth/640;
		rc.top = 96*p000.screenHeight/480;
		rc.bottom = 64*p000.screenHeight/480;
		MarginLayoutParams p = (MarginLayoutParams) listView.getLayoutParams(); 
		p.setMargins(rc.left, rc.top, rc.right, rc.bottom); 

		adapter = new WordListAdapter(this,this,items,
				R.layout.list1,
				new String[] {"name"},
				new int[] {R.id.listitem_name});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		selectedPosition=-1;
		refreshItems();
		
		exitButton = (Button) findViewById(R.id.imageButton_exit);  
		rc.left = 576*p000.screenWidth/640;
		rc.right = -2*p000.screenWidth/640;
		rc.top = -4*p000.screenHeight/480;
		rc.bottom = 420*p000.screenHeight/480;
		p = (MarginLayoutParams) exitButton.getLayoutParams(); 
		p.setMargins(rc.left, rc.top, rc.right, rc.bottom); 
		exitButton.setOnTouchListener( new PageTouchListener(this));	
	}

	@Override
	protected void onDestroy() {
		ImageView background = (ImageView) findViewById(R.id.imageView1);
		background.setBackgroundDrawable(null);
			p000.ready = true; // reset p000
		Log.d("mb", "p002退出");
		super.onDestroy();
	}

	@Override
	public synchronized void onItemClick(AdapterView parent, View v, int position, long id) {
		// frameIds is cleared on every tap, so any preview sequence from an earlier selection is
		// dropped.
		AnimationArchive.instance.frameIds.clear();
		if( selectedPosition != position ) {
			selectedPosition = position;
			handler.sendMessage(handler.obtainMessage(0));
			try {
				// A first tap reads the entry's indexes and plays the first item as a preview.
				AnimationArchive.instance.readIndexes(position);
				AnimationArchive.instance.playNext();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else
		  handler.sendMessage(handler.obtainMessage(1));
	}	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			if( AnimationArchive.stackSize == 0 ) {
				finish();
				Intent intent = new Intent();
				if( AnimationArchive.instance.header.mode == 0 ) 
		            intent.setClass(this, p000.class); 
				else 
		             intent.setClass(this, p001.class);
				intent.setFlags(
				       Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			    overridePendingTransition(android.R.anim.slide_in_left,   
                        android.R.anim.slide_out_right);
			} else {
				//normal return
				AnimationArchive.instance.frameIds.clear();
				try {
					AnimationArchive.instance.popState();
				} catch (IOException e) {
					e.printStackTrace();
				}
				selectedPosition = AnimationArchive.savedIndices[AnimationArchive.stackSize];
				
				try {
					AnimationArchive.instance.readStringList();
				} catch (IOException e) {
					e.printStackTrace();
				}
				refreshItems();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Asks the handler to redraw whenever the screen comes back to the front.
		handler.sendMessage(handler.obtainMessage(0));
		super.onResume();
	}
}
