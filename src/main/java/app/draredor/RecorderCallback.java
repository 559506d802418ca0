/*
 * Sets pendingCount to 0 when the recorder reports state 3 or 4. Other states and errors change
 * nothing.
 */
package app.draredor;

class RecorderCallback implements com.milelia.RecorderStateListener
{
	RecorderCallback(SpeechHandler handler)
	{
		this.handler = handler;
	}

	public void onError(int err) {}

	public void onStateChanged(int state)
	{
		if ((state == 3) || (state == 4))
			AnimationArchive.pendingCount = 0;
	}
	final SpeechHandler handler;
}
