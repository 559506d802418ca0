/*
 * Searches each root in p000.sources for the Xinhua dictionary file and stops at the first root
 * where it exists.
 */
package app.draredor;

import com.zalneren.DataCallback;

import java.io.File;

class XinhuaDictLocator implements DataCallback {
	@Override
	public void locate() {
		for (int i=0; i< p000.sources.size(); i++) {
			try {		
				// The field is overwritten on every try, so when no root matches it holds the last
				// candidate, which does not exist.
				p000.xinhuaDictFile = new File(((ListItem)p000.sources.get(i)).root + "/教学软件/辞典大全/新华辞典/新华辞典");
				if (p000.xinhuaDictFile.exists()) {
					return;
				}
			} catch (Exception e) {
			
			}
		}
	}
}
