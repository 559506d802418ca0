/*
 * Holds the values AnimationArchive reads from the 128-byte header, and creates the TableInfo that
 * belongs to the same archive.
 */
package app.draredor;

public class HeaderInfo {
	public HeaderInfo(AnimationArchive archive) {
		owner = archive;
		tableInfo = new TableInfo(archive);
	}
	final AnimationArchive owner;
	/**
	 * A fixed 128-byte buffer, allocated once for each header object.
	 */
	byte[] headerBytes = new byte[128];
	int section1, section2, section3, section4, section5, section6, section7, section8, section9, section10;
	int section11, section12, section13, section14, section15, section16, section17, section18, section19;
	TableInfo tableInfo;
	int section21, section22, section23, section24;
	// Named slots (see readHeaderFields): mode = section1, subMode = section2,
	// directoryOffset = section15, directoryCount = section18.
	int mode;
	int subMode;
	int directoryOffset;
	int directoryCount;
}
