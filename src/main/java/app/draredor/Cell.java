/*
 * Holds a row, column and value together with the p010 that owns them; the constructor's x becomes
 * row and y becomes column.
 */
package app.draredor;

class Cell
{
    final p010 outer;
    public int row;
    public int column;
    public int value;

    public Cell( p010 activity, int x, int y, int v )
    {
        outer = activity;
        row = x;
        column = y;
        value = v;
    }
}
