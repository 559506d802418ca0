// Stand-in for junrar's test-util class ExtractArchive, which the served junrar 7.5.5 lacks: only
// what p012 uses, the constructor and the extract-complete listener.
package com.github.junrar.testutil;

public class ExtractArchive {

	public ExtractArchive() {
	}

	public interface ExtractCompleteListenter {
		void extractComplete(boolean stop);
	}
}
