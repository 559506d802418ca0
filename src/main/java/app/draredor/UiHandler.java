/*
 * Turns message codes sent to p012's uiHandler, such as ProgressCallback's code 0, into UI
 * updates. These are list redraws, spinner refills, play-button animation, status texts and
 * publishing fresh results. It runs on the looper of the thread that created it.
 */
package app.draredor;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler
{    
	final p012 activity;
    
    UiHandler( p012 activity )
    {
    	this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
    	// Every message code is logged before it is handled.
    	activity.logMessage( "mHandler", "" + msg.what );
    	
        switch(msg.what)
        {    	
	        case 0:
				// Code 0 only redraws the visible rows. Code 1 also tells the adapter its data is
				// invalid, and code 5 does only that.
				activity.listView.invalidateViews();
	        	break;
	        	
	        case 1:
				activity.listView.invalidateViews();
				activity.listAdapter.notifyDataSetInvalidated();
	        	break;
	        	
	        case 2:
	        	// The spinners show copies, taken here on the UI thread, of the lists the loader fills.
	        	activity.gradeAdapter.clear();
	        	activity.gradeAdapter.addAll( activity.classNames );
	        	activity.subjectAdapter.clear();
	        	activity.subjectAdapter.addAll( activity.subjectNames );
	        	activity.publisherAdapter.clear();
	        	activity.publisherAdapter.addAll( activity.publisherNames );
	        	break;
	        	
	        case 3:
	        	// Code 3 stops the animation if it is running and puts back the static button
	        	// background.
	        	if( activity.playAnimation.isRunning() )
	        		activity.playAnimation.stop();
	        			
	        	activity.playButton.setBackgroundDrawable( activity.playButtonBackground );
	        	break;
	        	
	        case 4:
	        	activity.playButton.setBackgroundDrawable( activity.playAnimation );
	        	
	        	// AnimationDrawable.start does nothing while the animation is running, so it is
	        	// stopped first to restart from the first frame.
	        	if( activity.playAnimation.isRunning() )
	        		activity.playAnimation.stop();
	        	
	        	activity.playAnimation.start();
	        	break;
	        	
	        case 5:
	        	activity.listAdapter.notifyDataSetInvalidated();
	        	break;
	        	
	        case 6:
	        	// Codes 6 to 9 each show a fixed status text through notifyStatus.
	        	activity.notifyStatus( activity, "网络连接中..." );
	        	break;
	        	
	        case 7:
	        	activity.notifyStatus( activity, "访问数据中..." );
	        	break;
	        	
	        case 8:
	        	activity.notifyStatus( activity, "搜索为空..." );
	        	break;
        	
        	case 9:
        		activity.notifyStatus( activity, "网络访问失败，稍后继续..." );
        		break;
        		
            case 17:
            {
            	// Code 17 copies resultList into itemList, refreshes the list, and posts
            	// ClearRunnable so resultList is emptied only after this message is done.
            	activity.itemList.clear();
				activity.itemList.addAll( activity.resultList );
	            activity.listAdapter.notifyDataSetInvalidated();
	            activity.listView.post( new ClearRunnable( this ) );
	        	
                break;
            }
        }
    }
}
