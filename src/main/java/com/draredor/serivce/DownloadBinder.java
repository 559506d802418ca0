/*
 * Gives bound clients control of the download service: status requests go to each live download
 * thread, callbacks join or leave the broadcast list, and names get marked for removal.
 */
package com.draredor.serivce;

public class DownloadBinder extends DownloadControlStub{
	final DownloadFileService service;
	DownloadBinder(DownloadFileService service) {
		super();
		this.service = service;
	}
	@Override
	public void sendStatus() {
		for (int i = 0; i < 3; i++){
			if (service.threads[i] != null && service.threads[i].isAlive()){
				service.threads[i].sendStatus();
			}
		}

	}

	@Override
	public void unregister(DownloadCallback cb) {
		if (cb != null) service.callbacks.unregister(cb);

	}

	@Override
	public void addPending(String url) {
		// Only the key matters; isPending and notifyCallbacks test key presence and never read the
		// value.
		service.pendingUrls.put(url, "file");
	}

	@Override
	public void register(DownloadCallback cb) {
		if (cb != null) service.callbacks.register(cb);
	}
}
