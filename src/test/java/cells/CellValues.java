/*
 * Builds LazyCell<Integer> cells that hold given values, and turns iterators, collections and
 * hop-by-hop spreads of cells into plain lists of values, so tests can compare walk results with
 * List.of literals.
 */
package cells;

import cells.baseCells.Cell;
import cells.baseCells.LazyCell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Makes cells of Integer values and reads the values of cell walks. */
public class CellValues {
    public static LazyCell<Integer> cell(int value) {
        LazyCell<Integer> c = new LazyCell<>();
        c.setValue(value);
        return c;
    }

    public static List<Cell<Integer>> cells(int... values) {
        List<Cell<Integer>> l = new ArrayList<>();
        for (int v : values) l.add(cell(v));
        return l;
    }

    /**
     * Consumes the iterator, so it yields nothing if read a second time.
     */
    public static List<Integer> values(Iterator<Cell<Integer>> it) {
        List<Integer> l = new ArrayList<>();
        while (it.hasNext()) l.add(it.next().getValue());
        return l;
    }

    public static List<Integer> values(Collection<Cell<Integer>> cells) {
        return values(cells.iterator());
    }

    /**
     * Each inner iterator is one hop outward, and its values become one inner list in the order
     * the spread gives them.
     */
    public static List<List<Integer>> hops(Iterator<Iterator<Cell<Integer>>> spread) {
        List<List<Integer>> l = new ArrayList<>();
        while (spread.hasNext()) l.add(values(spread.next()));
        return l;
    }
}
