/*
 * Looks up a connected cell by a single key of type K.
 */
package cells.baseCells;

public interface KeyedConnections<K,V> {
    Cell<V> getCell(K key);
}
