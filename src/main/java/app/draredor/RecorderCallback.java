package app.draredor;

class RecorderCallback implements com.milelia.RecorderStateListener
{
	RecorderCallback(SpeechHandler handler)
	{
		this.handler = handler;
	}

	public void onError(int paramInt) {}

	/**
	 * Only states 3 and 4 clear pendingCount, which releases loops waiting on it. Errors are
	 * ignored.
	 */
	public void onStateChanged(int paramInt)
	{
		if ((paramInt == 3) || (paramInt == 4))
			AnimationArchive.pendingCount = 0;
	}
	final SpeechHandler handler;
}
