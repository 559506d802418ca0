/*
 * Empties the activity's resultList; UiHandler posts it right after copying that list into
 * itemList.
 */
package app.draredor;

class ClearRunnable implements Runnable
{
    final UiHandler handler;
    
    ClearRunnable( UiHandler handler )
    {
        this.handler = handler;
    }
    
    @Override
    public void run()
    {
        handler.activity.resultList.removeAll( handler.activity.resultList );
    }
}
