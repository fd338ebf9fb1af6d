/*
 * Exposes the one cell a connection leads to, with no lookup argument.
 */
package cells.baseCells;

public interface SingleConnection<T> {
    Cell<T> getCell();
}
