package app.draredor;

public class ItemState {
	public ItemState(AnimationArchive archive) {
		owner = archive;
	}
	final AnimationArchive owner;
	int rowIndex;
	int colIndex;
	int depth;
}
