package app.draredor;

/**
 * Header words of the 新华辞典 file (readHeader) and the index record of the current entry
 * (lookupEntry).
 */
class DictHeader {
	DictHeader(p010 activity) {
		owner = activity;
	}
	final p010 owner;
	int word0, word1, word2, word3, word4;
	int entryCount;
	int indexOffset;
	int word7;
	int audioTableOffset;
	int glyphOffset;
	int keyOffset;
	int textOffset;
	int audioListOffset;
	int entryWord3;
}
