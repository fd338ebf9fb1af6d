package cells.families;

import cells.baseCells.Cell;
import cells.pcRelations.IParentChildRelationship;
import cells.sibRelations.ISiblingRelationship;

import java.util.HashMap;

/**
 * A family of cells that holds relationships and creates cells. Paradigms compare against each
 * other so cells holding them can sit in an ordered set.
 */
public interface CellularParadigm extends Comparable<CellularParadigm> {
    //--Relationships
    void addRelationship(IParentChildRelationship relationship);
    void addRelationship(ISiblingRelationship relationship);
    boolean removeRelationship(IParentChildRelationship relationship);
    boolean removeRelationship(ISiblingRelationship relationship);

    /**
     * It is up to the implementing family to avoid cycles in their effective paradigms.
     * @return A map of immediately associated sub-paradigms
     */
    HashMap<Object, CellularParadigm> getEffectiveParadigms();

    Cell<?> grow();
    //--Cell Creation
    /**
     * Create a new cell with a value and add it to this environment of cells.
     * @param value - the value to initialize the new cell with.
     * @param <T> - the type of value the new cell holds
     * @return a reference to the new cell which holds value.
     */
    <T extends Comparable<T>> Cell<T> add(T value);

}
