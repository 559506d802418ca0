/*
 * Declares the two callbacks that mark the start and end of a sync.
 */
package app.draredor;

public interface SyncCallback {

    void onSyncStart();

    void onSyncEnd();
}
