package app.draredor;

/**
 * Stores download progress per path and refreshes the list at a limited rate.
 */
class ProgressCallback extends com.draredor.serivce.DownloadCallbackStub
{
    
    final p012 activity;
    
    ProgressCallback( p012 activity )
    {
        this.activity = activity;
    }
    
    @Override
    public void onStatus( String fileName, int status )
    {
    	// Codes 203 and 204 remove the file's entry. Code 201 stores 0 and refreshes at once. Any
    	// other value is stored as the file's progress.
    	if( status == 203 )
    		activity.itemStates.remove( fileName );
    	else if( status == 204 )
    		activity.itemStates.remove( fileName );
    	else if( status == 201 )
		{
    		activity.itemStates.put( fileName, 0 );
    		activity.uiHandler.removeMessages( 0 );
    		activity.uiHandler.sendMessage( activity.uiHandler.obtainMessage( 0 ) );
		}
    	else
    		activity.itemStates.put( fileName, status );
    	
    	// If refreshCount is not a multiple of 5, the counter advances and no refresh happens. At
    	// a multiple of 5 the list refreshes and the counter is left unchanged.
    	if( activity.refreshCount % 5 != 0 )
	    	activity.refreshCount++;
    	else
    	{
    		activity.uiHandler.removeMessages( 0 );
        	activity.uiHandler.sendMessage( activity.uiHandler.obtainMessage( 0 ) );
    	}
    }
}
