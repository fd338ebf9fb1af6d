package cells.families;

import cells.baseCells.Cell;

import java.util.TreeSet;

/**
 * The tree set orders by Cell.compareTo, so a cell whose value compares equal to one already
 * present is not added.
 */
public class CellularHierarchy {
    /**
     * A tree set of cells whose values are cellular paradigms, ordered by those values.
     */
    TreeSet<Cell<CellularParadigm>> bagOStructures = new TreeSet<>( Cell::compareTo );


}
