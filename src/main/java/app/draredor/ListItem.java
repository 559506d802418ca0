package app.draredor;

/**
 * Holds one list entry's path and title for its owning activity.
 */
public class ListItem {
  final p000 owner;
  String path;
  String title;

  public ListItem(p000 owner) {
    this.owner = owner;
  }
}
