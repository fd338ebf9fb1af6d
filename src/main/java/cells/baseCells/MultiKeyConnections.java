/*
 * Looks up a connected cell by a varargs list of keys.
 */
package cells.baseCells;

public interface MultiKeyConnections<K,V> {
    Cell<V> getCell( K... keys );
}
