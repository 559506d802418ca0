package app.draredor;

public class ItemState {
	public ItemState(AnimationArchive grid) {
		owner = grid;
	}
	final AnimationArchive owner;
	int rowIndex;
	int colIndex;
	int depth;
}
