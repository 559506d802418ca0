package app.draredor;

/**
 * Holds one list entry's path and title for its owning activity.
 */
public class ListItem {
  final MaterialListActivity owner;
  String path;
  String title;

  public ListItem(MaterialListActivity owner) {
    this.owner = owner;
  }
}
