/*
 * When run, it sets the shared pendingCount to 0, which the polling loops wait for.
 */
package app.draredor;

class ClearBusyRunnable implements Runnable
{
	ClearBusyRunnable(p003 activity) {
		this.owner = activity;
	}

	public void run()
	{
		AnimationArchive.pendingCount = 0;
	}
	final p003 owner;
}
