/*
 * Looks up a word off the UI thread through WordQueryManager.findWord and closes the progress
 * dialog. When findWord returns a result, it opens WordActivity with it; nothing opens on null.
 */
package com.soldedor;

import android.content.Intent;

class QueryThread extends Thread {
	String word;
	final WordQueryManager manager;
	
	public QueryThread(WordQueryManager manager, String word) {
		this.manager = manager;
		this.word = word;
	}

	@Override
	public void run() {
		WordInfo wordInfo = manager.findWord(word);
		manager.progressDialog.dismiss();
		if(wordInfo != null) {
			Intent wordIntent = new Intent();
			wordIntent.putExtra("wordStructure", wordInfo);
			wordIntent.setClass(manager.context, WordActivity.class);
			manager.context.startActivity(wordIntent);
		}
	}

}
