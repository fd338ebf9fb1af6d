/*
 * Looks up a connected cell by a single integer index.
 */
package cells.baseCells;

public interface IndexedConnections<V> {
    Cell<V> getCell(int index);
}
