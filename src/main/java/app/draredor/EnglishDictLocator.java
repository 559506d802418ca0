/*
 * Searches each root in p000.sources, in order, for the English dictionary and voice files. The
 * first root holding both sets DictionaryDatabase.dbPrefix and ends the search.
 */
package app.draredor;

import com.zalneren.DataCallback;

import java.io.File;

import app.database.DictionaryDatabase;

class EnglishDictLocator implements DataCallback {
	@Override
	public void locate() {
		for (int i=0; i< p000.sources.size(); i++) {
			try {
				File enDictFile = new File(((ListItem)p000.sources.get(i)).root + "/教学软件/辞典大全/英语字典/enDict.db");
				File enVoiceFile = new File(((ListItem)p000.sources.get(i)).root + "/教学软件/辞典大全/英语字典/enVoices.bin");
				if (enDictFile.exists() && enVoiceFile.exists()) {
					DictionaryDatabase.dbPrefix = ((ListItem)p000.sources.get(i)).root + "/教学软件/辞典大全/英语字典/";
					return;
				}
			} catch (Exception e) {
			
			}
		}
	}
}
