/*
 * Holds the table counts and offsets that AnimationArchive reads from a book's header. Nothing
 * here computes or checks them.
 */
package app.draredor;

public class TableInfo {
	public TableInfo(AnimationArchive archive) {
		owner = archive;
	}
	final AnimationArchive owner;
	int recordSize;
	int entryCount;
	int shapeCount;
	int textCount;
	int nameTableOffset;
	int dataBase;
	int offsetTableOffset;
	int pointTableOffset;
	int indexListOffset;
	int idListOffset;
	int polygonOffset;
	int extraOffset;
	int fieldM, fieldN, fieldO, fieldP, fieldQ, fieldR, fieldS, fieldT, fieldU, fieldV, fieldW, fieldX, fieldY, fieldZ;
	int fieldA, fieldB, fieldC;
	// Number of page spreads: the same slot as entryCount (see readHeaderFields).
	int count;
}
