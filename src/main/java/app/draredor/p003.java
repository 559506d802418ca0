/*
 * Shows one page of the loaded AnimationArchive full screen, placing every view on a 640x480
 * reference grid scaled to p000.screenWidth and p000.screenHeight. onCreate sizes the title, body
 * text and buttons, then calls updateView. updateView picks a background, body text and an
 * optional animation frame for the page at pageIndex. The layout is chosen first by the start
 * value of sprite 0, where 68 or 69 sets it for the whole archive, and otherwise by the current
 * page's start, size and child count. startPlayback either runs the page's frame list or, in
 * archive mode 69, plays the byte range that readRecord finds in the archive file. Unless sprite
 * 0's start is 68, onCreate starts a PlaybackLoopRunnable thread on this activity, and onDestroy
 * clears active and stops the player.
 */
package app.draredor;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * This Activity shows the page at pageIndex in AnimationArchive.instance.sprites, laid out by sprite
 * type, size and whether the page has children.
 */
public class p003 extends Activity  {
	
	/**
	 * Full-screen image (imageView1) whose background drawable updateView swaps on each page among
	 * p003, p0030 and p0031.
	 */
	ImageView background;
	Button pageUpButton, pageDownButton, exitButton;
	/**
	 * Body text view (textView2); onCreate makes it scrollable and sets its font size, and
	 * updateView sets its text, margins and focusability for each page.
	 */
	TextView textView;
	Handler handler;
    Runnable updateTask;
    
    // Volatile: PlaybackLoopRunnable spins on pageIndex, active, pageState, nextState and replay.
    volatile int pageIndex = 0;
    volatile int active  = 0;  
	/**
	 * Built during construction, so this Handler is bound to the Looper of the thread that creates
	 * the activity.
	 */
	Handler messageHandler = new TimerHandler(this);
	volatile int pageState = 0;
	volatile int nextState = -1;
	/**
	 * Scratch holder reused for every setMargins call in this class; each block assigns all four
	 * fields before use, because values from the previous block would otherwise leak into the next
	 * view's layout.
	 */
	Rect margins = new Rect();
	volatile int replay = 0;	
	/**
	 * Lays out the page at pageIndex. Every margin is a 640x480 grid value scaled as screen * grid
	 * / 640 (or / 480), and the multiply comes first so small factors survive integer division.
	 * Whenever an animation is shown, getAnimation(pageIndex) runs before animation or
	 * frameBitmaps is read. Throws IOException only through getAnimation.
	 */
	public void updateView() throws IOException
	{
		// Empties the shared frame id list before any layout; startPlayback later swaps in a fresh
		// copy of the page's entries.
		AnimationArchive.instance.frameIds.clear();
		
		// The mode is read from sprite 0, not from the current page, so one value fixes the layout
		// of every page in the archive.
		if (AnimationArchive.instance.sprites.get(0).start == 68) 
		{
			background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p0031));
			textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);
			
			// Example with screenWidth 1280 and screenHeight 720: left and right are 1280*64/640 =
			// 128 and top is 720*96/480 = 144, so the text fills the centre with a wider top band.
			margins.left = p000.screenWidth * 64 / 640;
			margins.right = p000.screenWidth * 64 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 64 / 480;
			((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
			// Only this mode makes the text focusable, which fits the missing page buttons in mode
			// 68 (see onCreate).
			textView.setFocusable(true);
		}
		else if (AnimationArchive.instance.sprites.get(0).start == 69) 
		{
			background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
			// Unlike mode 68, the path passes through AnimationArchive.tabToNewline before it is
			// shown.
			textView.setText(AnimationArchive.tabToNewline(AnimationArchive.instance.sprites.get(pageIndex).path));
			
			// On the reference grid the text spans x 160 to 512, a narrower column than the 64 to
			// 576 used elsewhere.
			margins.left = p000.screenWidth * 160 / 640;
			margins.right = p000.screenWidth * 128 / 640;
			margins.top = p000.screenHeight * 96 / 480;
			margins.bottom = p000.screenHeight * 64 / 480;
			((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
			textView.setFocusable(false);
		}
		else
		{
			// Pages whose start is 65 use this block; every other start falls to the matching
			// block below, which differs only in the last case (no children, size not 1 to 3).
			if(AnimationArchive.instance.sprites.get(pageIndex).start == 65)
			{
				// Size 1 with children puts text in the right half and the animation in the left;
				// size 2 mirrors this.
				if(AnimationArchive.instance.sprites.get(pageIndex).size == 1)
				{
					if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
					{
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p0030));
						textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);

						// A left margin of 320 of 640 starts the text at mid-screen, so it fills x
						// 320 to 576.
						margins.left = p000.screenWidth * 320 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						// Must run before animation is read below; this page's frames are shown
						// only when it has children.
						AnimationArchive.instance.getAnimation(pageIndex);
						
						ImageView frame = (ImageView)findViewById(R.id.imageView2);

						// Mirror of the text margins: the frame fills x 64 to 320, the left half.
						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 320 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						frame.setBackgroundDrawable(AnimationArchive.instance.animation);


						textView.setFocusable(false);


					}
					else
					{
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
						textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);

						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						// The ImageView lasts across pages, so its drawable is cleared here;
						// otherwise the previous page's animation would stay on screen.
						ImageView frame = (ImageView)findViewById(R.id.imageView2);
						frame.setBackgroundDrawable(null);
						
						textView.setFocusable(false);

					}
				}
				else if(AnimationArchive.instance.sprites.get(pageIndex).size == 2)
				{
					// Size 2 swaps the sides: text in the left half (x 64 to 320), animation in
					// the right (x 320 to 576).
					if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
					{
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p0030));
						textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);
						
						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 320 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

						AnimationArchive.instance.getAnimation(pageIndex);
						ImageView frame = (ImageView)findViewById(R.id.imageView2);
						
						margins.left = p000.screenWidth * 320 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						frame.setBackgroundDrawable(AnimationArchive.instance.animation);


						textView.setFocusable(false);
					}
					else
					{
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
						textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);
						
						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

						ImageView frame = (ImageView)findViewById(R.id.imageView2);
						frame.setBackgroundDrawable(null);
						textView.setFocusable(false);

					}
				}
				else if(AnimationArchive.instance.sprites.get(pageIndex).size == 3)
				{

					// Size 3 sets the background whether or not the page has children.
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
					if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
					{
						// Size 3 pages with children show no text; the frame takes the whole
						// 64/96/64/64 content area.
						textView.setText("");
						
				        AnimationArchive.instance.getAnimation(pageIndex);
						ImageView frame = (ImageView)findViewById(R.id.imageView2);
						
						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						frame.setBackgroundDrawable(AnimationArchive.instance.animation);

						textView.setFocusable(false);
					}
					

				}
				else
				{
					// Sizes outside 1 to 3 stack the text above the image when the image is narrow
					// enough, and otherwise show the image alone.
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
					if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
					{
						AnimationArchive.instance.getAnimation(pageIndex);
						ImageView frame = (ImageView)findViewById(R.id.imageView2);
						
						// Reads only frameBitmaps[0], filled for this page by the getAnimation
						// call above. Example: a non-empty path with a first frame 300 px wide
						// takes the stacked layout; a 320 px frame or an empty path shows the
						// image alone.
						if (AnimationArchive.instance.sprites.get(pageIndex).path.length() != 0 && AnimationArchive.instance.frameBitmaps[0].getWidth() < 320) 
						{
							textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);

							margins.left = p000.screenWidth * 64 / 640;
							margins.right = p000.screenWidth * 64 / 640;
							margins.top = p000.screenHeight * 96 / 480;
							// A bottom margin of 272 leaves the text the band y 96 to 208 of 480;
							// the frame below starts at y 224, so the two don't overlap.
							margins.bottom = p000.screenHeight * 272 / 480;
							((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

							margins.left = p000.screenWidth * 64 / 640;
							margins.right = p000.screenWidth * 64 / 640;
							margins.top = p000.screenHeight * 224 / 480;
							margins.bottom = p000.screenHeight * 64 / 480;
							((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
							
							textView.setFocusable(false);
						}
						else
						{
							// The text is cleared and both views get the full content area, so
							// only the image shows.
							textView.setText("");
							
				 			margins.left = p000.screenWidth * 64 / 640;
							margins.right = p000.screenWidth * 64 / 640;
							margins.top = p000.screenHeight * 96 / 480;
							margins.bottom = p000.screenHeight * 64 / 480;
							((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
							
							margins.left = p000.screenWidth * 64 / 640;
							margins.right = p000.screenWidth * 64 / 640;
							margins.top = p000.screenHeight * 96 / 480;
							margins.bottom = p000.screenHeight * 64 / 480;
							((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
							
							textView.setFocusable(false);
						}
						// Assigned after either branch, so the drawable is set once whichever
						// layout was chosen.
						frame.setBackgroundDrawable(AnimationArchive.instance.animation);

					}
					else
					{
						
						// With no children the frame still gets left-half margins but its drawable
						// is cleared, so text over the full content area is all that shows.
						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 320 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						
						ImageView frame = (ImageView)findViewById(R.id.imageView2);
						((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						frame.setBackgroundDrawable(null);
						
						textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);

						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						textView.setFocusable(false);
					}
					
				}
				
			}
			else if (AnimationArchive.instance.sprites.get(pageIndex).size == 1) 
			{
				// Same layouts as the size 1 case of the start-65 block, used for pages with any
				// other start value.
				if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
				{
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p0030));
					textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);
					
					margins.left = p000.screenWidth * 320 / 640;
					margins.right = p000.screenWidth * 64 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					AnimationArchive.instance.getAnimation(pageIndex);
					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					
					margins.left = p000.screenWidth * 64 / 640;
					margins.right = p000.screenWidth * 320 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					frame.setBackgroundDrawable(AnimationArchive.instance.animation);

					textView.setFocusable(false);
				}
				else
				{
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
					textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);

					margins.left = p000.screenWidth * 64 / 640;
					margins.right = p000.screenWidth * 64 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					frame.setBackgroundDrawable(null);
					
					textView.setFocusable(false);
				}
			}
			else if (AnimationArchive.instance.sprites.get(pageIndex).size == 2) 
			{
				// Same as the size 2 case of the start-65 block.
				if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
				{
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p0030));
					textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);
					
					margins.left = p000.screenWidth * 64 / 640;
					margins.right = p000.screenWidth * 320 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

					AnimationArchive.instance.getAnimation(pageIndex);
					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					
					margins.left = p000.screenWidth * 320 / 640;
					margins.right = p000.screenWidth * 64 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					frame.setBackgroundDrawable(AnimationArchive.instance.animation);

					textView.setFocusable(false);
				}
				else
				{
					background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
					textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);
					
					margins.left = p000.screenWidth * 64 / 640;
					margins.right = p000.screenWidth * 64 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					frame.setBackgroundDrawable(null);
					textView.setFocusable(false);
				}
			}
			else if (AnimationArchive.instance.sprites.get(pageIndex).size == 3) 
			{

				// Same as the size 3 case of the start-65 block.
				background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
				if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
				{
					textView.setText("");
					
			        AnimationArchive.instance.getAnimation(pageIndex);
					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					
					margins.left = p000.screenWidth * 64 / 640;
					margins.right = p000.screenWidth * 64 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					frame.setBackgroundDrawable(AnimationArchive.instance.animation);

					textView.setFocusable(false);
				}
				

			}
			else
			{
				// Same as the last case of the start-65 block except when the page has no
				// children; see the text setup below.
				background.setBackgroundDrawable(getResources().getDrawable(R.drawable.p003));
				if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
				{
					AnimationArchive.instance.getAnimation(pageIndex);
					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					
					// Same width test as the start-65 block: stacked text and image only for a
					// non-empty path and a first frame under 320 px.
					if (AnimationArchive.instance.sprites.get(pageIndex).path.length() != 0 && AnimationArchive.instance.frameBitmaps[0].getWidth() < 320) 
					{
						textView.setText(AnimationArchive.instance.sprites.get(pageIndex).path);

						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 272 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 224 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						textView.setFocusable(false);
					}
					else
					{
						textView.setText("");
					 		
			 			margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						margins.left = p000.screenWidth * 64 / 640;
						margins.right = p000.screenWidth * 64 / 640;
						margins.top = p000.screenHeight * 96 / 480;
						margins.bottom = p000.screenHeight * 64 / 480;
						((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
						
						textView.setFocusable(false);
					}

					
					
					frame.setBackgroundDrawable(AnimationArchive.instance.animation);

					

				}
				else 
				{
					// The frame margins are set even though its drawable is cleared just below.
					margins.left = p000.screenWidth * 64 / 640;
					margins.right = p000.screenWidth * 320 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					
					ImageView frame = (ImageView)findViewById(R.id.imageView2);
					((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					frame.setBackgroundDrawable(null);

					// The only difference from the start-65 block: the path goes through
					// AnimationArchive.wrapText and sits in the narrower x 160 to 512 column.
					textView.setText(AnimationArchive.wrapText(AnimationArchive.instance.sprites.get(pageIndex).path));
					margins.left = p000.screenWidth * 160 / 640;
					margins.right = p000.screenWidth * 128 / 640;
					margins.top = p000.screenHeight * 96 / 480;
					margins.bottom = p000.screenHeight * 64 / 480;
					((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
					
					textView.setFocusable(false);
				}
				
			}
		}
		
			
	}
	/**
	 * Starts playback for the page at pageIndex; this page's layout is expected to have come from
	 * updateView first, since animation.start() uses the drawable getAnimation built there. Pages
	 * whose start is neither 65, 79 nor 69 play nothing.
	 */
	public void startPlayback() throws IOException
	{

		// Tested on the current page, not on sprite 0, unlike the mode check in updateView.
		if (AnimationArchive.instance.sprites.get(pageIndex).start == 65 || AnimationArchive.instance.sprites.get(pageIndex).start == 79) 
		{
			// A new ArrayList copy, so consuming frameIds during playback leaves the page's own
			// entries list intact for a later replay.
			AnimationArchive.instance.frameIds = new ArrayList<Integer>(AnimationArchive.instance.sprites.get(pageIndex).entries);
			AnimationArchive.instance.playNext();
			// The animation is started only for pages with children, the same condition under
			// which updateView called getAnimation and set the frame drawable.
			if (AnimationArchive.instance.sprites.get(pageIndex).children.size() != 0) 
			{
				AnimationArchive.instance.animation.start();
			}
			// With no entries no playNext chain follows, so a ClearBusyRunnable is posted to fire
			// 2160 ms later instead.
			if (AnimationArchive.instance.sprites.get(pageIndex).entries.size() == 0) 
			{
				// new Handler() binds to the calling thread's Looper, so this path must run on a
				// thread that has one, such as the main thread.
				Handler handler = new Handler();
		        handler.postDelayed(new ClearBusyRunnable(this), 2160);
			}
		}
		else if (AnimationArchive.instance.sprites.get(pageIndex).start == 69) 
		{
			// readRecord reads entries.get(0), so a page in this mode needs at least one entry or
			// an IndexOutOfBoundsException is thrown.
			readRecord();
			
		}
		
	}
	// Reads the 12-byte index record of the current page and plays the referenced data range
	void readRecord() throws IOException
	{
		RandomAccessFile randomFile = AnimationArchive.file;
		// Records are 12 bytes each past the table base plus header.section8. Example: entry 3
		// sits 3 * 12 = 36 bytes into that table.
		int offset = AnimationArchive.TABLE_INFO_OFFSET + AnimationArchive.instance.header.section8 + AnimationArchive.instance.sprites.get(pageIndex).entries.get(0) * 12;
		randomFile.seek(offset);
		// After the seek, three readInt calls take the record's fields in order: data offset
		// (reusing the offset variable), an unused second field, then length.
		offset = AnimationArchive.instance.readInt();
		AnimationArchive.instance.readInt();
		int length = AnimationArchive.instance.readInt();

		// The data offset from the record is relative to the same base of 336 plus
		// header.section10, just as the index offset is relative to 336 plus header.section8.
		AnimationArchive.player.open(AnimationArchive.TABLE_INFO_OFFSET + AnimationArchive.instance.header.section10 + offset, length);
		// open drops the listener: the end of the sound must reach playNext, which clears pendingCount.
		AnimationArchive.player.setListener(AnimationArchive.instance.callback);
		AnimationArchive.player.play();
	}
	/**
	 * Builds the screen in a fixed order: window flags, content view, title, body text, first
	 * layout via updateView, buttons, then the playback thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{    
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setContentView(R.layout.p003);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//应用运行时，保持屏幕高亮，不锁屏  
        background = (ImageView)findViewById(R.id.imageView1);
        
        TextView titleView = (TextView)findViewById(R.id.textView1);
        // Font size in raw pixels from screen height. Example: 720 * 33 / 480 = 49 after integer
        // division (49.5 truncated), then cast to float.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(float) (p000.screenHeight * 33 / 480));
        titleView.setText(AnimationArchive.instance.name);

		// The title box spans x 64 to 232 and y 24 to 64 on the 640x480 grid.
		margins.left = p000.screenWidth * 64 / 640;
		margins.right = p000.screenWidth * 408 / 640;
		margins.top = p000.screenHeight * 24 / 480;
		margins.bottom = p000.screenHeight * 416 / 480;
		((ViewGroup.MarginLayoutParams) titleView.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);

        textView = (TextView)findViewById(R.id.textView2);
        // Needed so page text longer than the box can be scrolled instead of being clipped.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,(float) (p000.screenHeight * 30 / 480));
        
        try {
			// background and textView must already be bound here, because updateView writes to
			// both. An IOException is only printed, which can leave the page partly laid out.
			updateView();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        pageUpButton = (Button)findViewById(R.id.imageButton_page_up);
        // Page-up fills x 308 to 406 and y 44 to 92; page-down below uses the same band at x 434
        // to 532.
        margins.left = p000.screenWidth * 308 / 640;
		margins.right = p000.screenWidth * 234 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 388 / 480;
		((ViewGroup.MarginLayoutParams) pageUpButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
        // The listener gets this activity, through which it can reach pageIndex and the other
        // shared fields.
        pageUpButton.setOnClickListener(new StopClickListener(this));
        
        pageDownButton = (Button)findViewById(R.id.imageButton_page_down);
        margins.left = p000.screenWidth * 434 / 640;
		margins.right = p000.screenWidth * 108 / 640;
		margins.top = p000.screenHeight * 44 / 480;
		margins.bottom = p000.screenHeight * 388 / 480;
		((ViewGroup.MarginLayoutParams) pageDownButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
        pageDownButton.setOnClickListener(new SkipClickListener(this));
                
        exitButton = (Button)findViewById(R.id.imageButton_exit);
		// The negative right and top margins push the exit button past the top-right edge. Java
		// division truncates toward zero: with width 800, 800 * -2 / 640 = -1600 / 640 = -2.
		margins.left = p000.screenWidth * 576 / 640;
		margins.right = p000.screenWidth * -2 / 640;
		margins.top = p000.screenHeight * -4 / 480;
		margins.bottom = p000.screenHeight * 420 / 480;
		((ViewGroup.MarginLayoutParams) exitButton.getLayoutParams()).setMargins(margins.left, margins.top, margins.right, margins.bottom);
        exitButton.setOnTouchListener(new ExitTouchListener(this));
        
        // Mode 68 (set by sprite 0) has no playback thread and hides the page buttons; every other
        // mode starts the loop.
        if (AnimationArchive.instance.sprites.get(0).start != 68) 
        {
        	// Set before the thread starts, so the loop sees an active activity from its first
        	// check.
        	active = 1;
        	Thread playbackLoop = new Thread(new PlaybackLoopRunnable(this));
            playbackLoop.start(); 
		}
        else
        {
        	// INVISIBLE keeps the buttons' layout space, so the other views keep their positions.
        	pageUpButton.setVisibility(View.INVISIBLE);
            pageDownButton.setVisibility(View.INVISIBLE);
        }
        
	}
	@Override  
    protected void onDestroy() 
	{ 
		// Clearing active lets the playback thread, which reads this field, see that the activity
		// is gone.
		active = 0;
		// Stops any sound readRecord started, so it does not go on after the activity is
		// destroyed.
		AnimationArchive.player.stopPlayback();	
		// Sets the static p002.ready flag before the platform teardown in super.onDestroy.
		p002.ready = true;
		Log.d("mb","p003退出" );
        super.onDestroy(); 
    } 

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
		// Only the back key is handled here; all keys, back included, still reach super.onKeyDown.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			finish();
			// Must follow finish() to replace the default exit transition with the slide
			// animations.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	} 
}
