/*
 * Looks up the word in a WordDialog's wordView when the speak button is clicked. The static
 * clickable flag blocks further clicks while a lookup runs. A first character above 128, such as
 * any CJK character, opens p010 with that text if the dictionary file exists, and otherwise asks
 * p000 to load it. Other text, such as a word starting with 'A' (65), starts a WordQueryManager
 * query when dbPrefix is set, and otherwise asks p000 to load the English dictionary.
 */
package app.draredor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.database.DictionaryDatabase;
import com.soldedor.WordQueryManager;

class SpeakClickListener implements View.OnClickListener
{
    final WordDialog dialog;
    
    SpeakClickListener( WordDialog dialog )
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v)
    {
        // An empty wordView or a cleared flag makes the click do nothing.
        if( dialog.wordView.getText().length() > 0 && WordDialog.clickable == true )
        {
            // Cleared before any lookup. This listener sets it back only where a dictionary load
            // was requested instead.
            WordDialog.clickable = false;
            AnimationArchive.instance.release();
            
            // characters above ASCII are looked up in the Chinese dictionary
            if( dialog.wordView.getText().charAt( 0 ) > 128 )
            {
                if(p000.xinhuaDictFile.exists())
                {
                	p010.character = (String) dialog.wordView.getText();                	
                	Intent intent = new Intent();
                	intent.setClass(dialog.context, p010.class);  
                	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	dialog.context.startActivity(intent);    
                	((Activity)dialog.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                else
                {
                    p000.loadXinhuaDict(dialog.context);
                    WordDialog.clickable = true;
                }
            }
            else
            {
                if( DictionaryDatabase.dbPrefix != null )
                {
                	// A new query manager is made on each click and replaces any earlier one in
                	// dialog.lookup.
                	dialog.lookup = new WordQueryManager( dialog.context );
                    dialog.lookup.startQuery( dialog.wordView.getText().toString() );
                }
                else
                {
                    p000.loadEnglishDict(dialog.context);
                    // As in the Chinese branch: no screen was opened.
                    WordDialog.clickable = true;
                }
            }
        }
    }    
}
