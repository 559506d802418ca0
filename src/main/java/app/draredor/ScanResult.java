/*
 * Holds a path, label, index lists and range values for one scan of an archive.
 */
package app.draredor;

import java.util.ArrayList;

public class ScanResult {
	public ScanResult(AnimationArchive archive) {
		owner = archive;
		// The three lists are created here, so they are never null on a new instance.
		entries = new ArrayList();
		items = new ArrayList();
		children = new ArrayList();
	}
	final AnimationArchive owner;
	String path;
	String label;
    ArrayList<Integer> entries;
    ArrayList items;    
    ArrayList<Integer> children;
    int start;
    int end;
    int size;
}
