/*
 * Accepts file names that end with the given suffix; the match is case-sensitive, and the
 * directory is ignored.
 */
package app.draredor;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter {
	SuffixFilter(String suffix) {
		this.suffix = suffix;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(suffix);
	}
	
	private final String suffix;
}
