/*
 * Forwards each download status to DownloadManager's handler as message 1, with the status in arg1
 * and the file name as obj.
 */
package app.draredor;

class ProgressForwarder extends com.draredor.serivce.DownloadCallbackStub {
	ProgressForwarder(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onStatus(String fileName, int status) {
		manager.handler.sendMessage(manager.handler.obtainMessage(1, status, 0, fileName));
	}

	final DownloadManager manager;
}
