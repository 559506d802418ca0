package app.draredor;

/**
 * One storage root: the folder as found, and the canonical path of its 教学软件 folder.
 */
public class ListItem {
  final p000 owner;
  String path;
  String root;

  public ListItem(p000 owner) {
    this.owner = owner;
  }
}
