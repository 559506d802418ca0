/*
 * Shows AnimationArchive's text lines, starts playback of its pending ids and places each view
 * with margins scaled from a 640 by 480 layout to p000's screen size. Touching the content copies
 * the selected word into wordView. Reload replays the ids, speak looks up the word and exit
 * dismisses. Dismissing releases AnimationArchive and clears the image background.
 */
package app.draredor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldedor.WordQueryManager;

import java.io.IOException;
import java.util.ArrayList;

public class WordDialog extends Dialog
{

	/**
	 * Holds the word picked from contentView; SpeakClickListener reads it.
	 */
	TextView wordView;
	MyTextView contentView;
	Button reloadButton;
	Button speakButton;
	Button exitButton;
	/**
	 * Static, so it is shared by every dialog; SpeakClickListener clears it while a lookup runs.
	 */
	public static boolean clickable = true;
	/**
	 * Set by SpeakClickListener for non-Chinese words.
	 */
	WordQueryManager lookup;
	Context context;
	
	/**
	 * Reused for each view; every block overwrites all four sides before setMargins.
	 */
	Rect margins = new Rect();

	public WordDialog( Context context, int theme )
	{
		super( context, theme );
		
		this.context = context;
	}

	public void dismiss()
	{
	    // Released before the window closes.
	    AnimationArchive.instance.release();
	    
		( ( ImageView )findViewById( R.id.imageView1 ) ).setBackgroundDrawable( null );
		super.dismiss();
		
	}

	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.p011 );
		
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		ImageView imageView = ( ImageView )findViewById( R.id.imageView1 );
		
		// Integer scaling from the 640 by 480 layout. For a 1280 by 720 screen, left is
		// 1280*96/640 = 192, right 128, and top and bottom 720*64/480 = 96; the division
		// truncates.
		margins.left = ( p000.screenWidth * 96 / 640 );
	  	margins.right = ( p000.screenWidth * 64 / 640 );
	  	margins.top = ( p000.screenHeight * 64 / 480 );
	  	margins.bottom = ( p000.screenHeight * 64 / 480 );
	  	( ( MarginLayoutParams )imageView.getLayoutParams() ).setMargins( margins.left, margins.top, margins.right, margins.bottom );
	  	
	  	wordView = ( TextView )findViewById( R.id.dialogWordView );
	  	// Text size in pixels is 28/480 of the screen height, so 480 gives 28 and 720 gives 42.
	  	wordView.setTextSize( TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 28 / 480 );
	  	
	  	margins.left = ( p000.screenWidth * 128 / 640 );
	  	margins.right = ( p000.screenWidth * 240 / 640 );
	  	margins.top = ( p000.screenHeight * 112 / 480 );
	  	margins.bottom = ( p000.screenHeight * 320 / 480 );
	  	( ( MarginLayoutParams )wordView.getLayoutParams() ).setMargins( margins.left, margins.top, margins.right, margins.bottom );
		
		contentView = ( MyTextView )findViewById( R.id.dialogContentView );
		contentView.setTextSize( TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 28 / 480 );
		
		// Each text line is followed by a newline; an empty texts list gives empty content.
		String content = new String();
		
		for( int i = 0; i < AnimationArchive.instance.texts.size(); i++ )
			content += AnimationArchive.instance.texts.get( i ) + "\n";
		
		contentView.setText( content );
		
		try
        {
            // Copies pendingIds into a new list before playNext, as RetryClickListener does; an
            // IOException is only printed.
            AnimationArchive.instance.frameIds = new ArrayList<Integer>( AnimationArchive.instance.pendingIds );
            AnimationArchive.instance.playNext();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
		
		ScrollView scrollView = ( ScrollView )findViewById( R.id.contentScrollView );
		margins.left = ( p000.screenWidth * 128 / 640 );
	  	margins.right = ( p000.screenWidth * 96 / 640 );
	  	margins.top = ( p000.screenHeight * 180 / 480 );
	  	margins.bottom = ( p000.screenHeight * 104 / 480 );
	  	( ( MarginLayoutParams )scrollView.getLayoutParams() ).setMargins( margins.left, margins.top, margins.right, margins.bottom );
		
		contentView.setOnTouchListener( new ContentTouchListener( this ) );
		
		reloadButton = ( Button )findViewById( R.id.imageButton1 );
		StateListDrawable st1 = new StateListDrawable();
		reloadButton.setOnClickListener( new RetryClickListener( this ) );
		
		// Reload and speak share the same top and bottom margins and sit side by side at 374 and
		// 438 on the 640-wide grid.
		margins.left = ( p000.screenWidth * 374 / 640 );
		margins.right = ( p000.screenWidth * 204 / 640 );
		margins.top = ( p000.screenHeight * 113 / 480 );
		margins.bottom = ( p000.screenHeight * 316 / 480 );
		( ( MarginLayoutParams )reloadButton.getLayoutParams() ).setMargins( margins.left, margins.top, margins.right, margins.bottom );
		
		speakButton = ( Button )findViewById( R.id.imageButton2 );
		speakButton.setOnClickListener( new SpeakClickListener( this ) );
		
		margins.left = ( p000.screenWidth * 438 / 640 );
		margins.right = ( p000.screenWidth * 140 / 640 );
		margins.top = ( p000.screenHeight * 113 / 480 );
		margins.bottom = ( p000.screenHeight * 316 / 480 );
		( ( MarginLayoutParams )speakButton.getLayoutParams() ).setMargins( margins.left, margins.top, margins.right, margins.bottom );
		
		exitButton = ( Button )findViewById( R.id.imageButton_exit );
		margins.left = ( p000.screenWidth * 508 / 640 );
		margins.right = ( p000.screenWidth * 76 / 640 );
		margins.top = ( p000.screenHeight * 84 / 480 );
		margins.bottom = ( p000.screenHeight * 340 / 480 );
		( ( MarginLayoutParams )exitButton.getLayoutParams() ).setMargins( margins.left, margins.top, margins.right, margins.bottom );
		// The exit button uses a touch listener rather than a click listener, so it can show its
		// pressed background on down.
		exitButton.setOnTouchListener( new DismissTouchListener( this ) );
	}
}
