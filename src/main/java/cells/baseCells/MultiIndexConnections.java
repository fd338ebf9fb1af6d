/*
 * Looks up a connected cell by a varargs list of integer indexes.
 */
package cells.baseCells;

public interface MultiIndexConnections<V> {
    Cell<V> getCell( int...indexes );
}
