/*
 * Holds an offset, type and length, tied to the archive that owns it.
 */
package app.draredor;

public class ItemState {
	public ItemState(AnimationArchive archive) {
		owner = archive;
	}
	final AnimationArchive owner;
	int offset;
	int type;
	int length;
}
