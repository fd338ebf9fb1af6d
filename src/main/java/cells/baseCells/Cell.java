package cells.baseCells;

import cells.pcRelations.ITypedParentChildRelationship;
import cells.sibRelations.IHoppedTypedSiblingRelationship;
import cells.sibRelations.ITypedSiblingRelationship;

import java.util.Iterator;
import java.util.Set;

/**
 * <p>The basic cell structure which holds a value and is linked to other cells
 * by two sets of relationships, parent-child relationships and sibling relationships.</p>
 * @param <T> the type or supertype of the cell's stored value
 */
public interface Cell<T> {
    //---Methods------------------------------------
    /**
     * Add a relationship such that this cell occupies a relationship's child spot
     * @param relationship the parent-child relationship cell to add
     */
    void addParentRelationship(ITypedParentChildRelationship<?,T> relationship);
    /**
     * Get the set of relationships in which this cell is a child
     * @return a set of the parent-child relationships which constrain this cell
     */
    Set<ITypedParentChildRelationship<?,T>> getParentRelationships();

    /**
     * Remove a relationship such that this cell no longer occupies that relationship's child spot
     * @param relationship the parent-child relationship cell to remove
     */
    void removeParentRelationship(ITypedParentChildRelationship<?,T> relationship);

    /**
     * Add a relationship in which this cell occupies a parent spot, so changes to this cell reach
     * that relationship's children.
     */
    void addChildRelationship(ITypedParentChildRelationship<T,?> relationship);
    /**
     * Get the set of relationships in which this cell is a parent
     * @return a set of the parent-child relationships which this cell constrains
     */
    Set<ITypedParentChildRelationship<T,?>> getChildRelationships();

    /**
     * Remove a relationship in which this cell occupies a parent spot; its children no longer hear
     * from this cell.
     */
    void removeChildRelationship(ITypedParentChildRelationship<T,?> relationship);

    /**
     * Add a sibling relationship which this cell is a part of.
     * @param relationship the sibling relationship to add
     */
    void addSiblingRelationship(ITypedSiblingRelationship<T> relationship);
    /**
     * Get the set of relationships in which this cell is a sibling
     * @return a set of sibling relationships which constrain this cell
     */
    Set<ITypedSiblingRelationship<T>> getSiblingRelationships();
    /**
     * Remove a sibling relationship such that this cell is no longer in that relationship.
     * @param relationship the sibling relationship to remove
     */
    void removeSiblingRelationship(ITypedSiblingRelationship<T> relationship);

    //-Dirtiness-
    /**
     * Sets this cell as dirty, all cells have this setter.
     */
    void dirtySelf();
    /**
     * Removes this cell's dirty state
     */
    void unDirtySelf();
    /**
     * Does not change dirty state, just returns whether this cell is flagged as needing to be updated
     * @return whether this cell is dirty
     */
    boolean isDirty();
    /**
     * If this cell is dirty, updates it, dirties its children when its contents changed,
     * and clears the dirty flag.
     */
    default void clean(){
        // Nothing runs unless the dirty flag is set. The flag is cleared only after updateSelf and
        // dirtyChildren return, so this cell still reads as dirty while they run.
        if( isDirty() ){
            // Children are dirtied only when updateSelf reports a change; the default updateSelf
            // always reports one.
            if( updateSelf() ) dirtyChildren();
            unDirtySelf();
        }
    }

    /**
     * Update this cell based on the current context in the network of cells. Needs to be overridden.
     * @return whether the contents of this cell changed. If it does, the children need to be dirtied
     */
    default boolean updateSelf(){ return true; }

    /**
     * Hopped sibling relationships dirty only the cells adjacent to this one. Every other sibling
     * relationship dirties each cell it yields, which can include this cell.
     */
    default void dirtySiblings(){
        for( ITypedSiblingRelationship<T> sibRel : getSiblingRelationships() ){
            if( sibRel instanceof IHoppedTypedSiblingRelationship<T> typed){
                Iterator<Cell<T>> it = typed.adjacent( this );
                while( it.hasNext() ){
                    Cell<T> c = it.next();
                    c.dirtySelf();
                }
            }else {
                sibRel.forEach(Cell::dirtySelf);
            }
        }
    }

    /**
     * Each relationship where this cell is a parent dirties its own children.
     */
    default void dirtyChildren(){
        for( ITypedParentChildRelationship<T,?> childRel : getChildRelationships() ){
            childRel.dirtyChildren();
        }
    }

    /**
     * Picks siblings the same way dirtySiblings does, but calls updateSelf directly. Dirty flags
     * are neither checked nor cleared, and no children are dirtied.
     */
    default void updateSiblings(){
        for( ITypedSiblingRelationship<T> sibRel : getSiblingRelationships() ){
            if( sibRel instanceof IHoppedTypedSiblingRelationship<T> typed){
                Iterator<Cell<T>> it = typed.adjacent( this );
                while( it.hasNext() ){
                    Cell<T> c = it.next();
                    c.updateSelf();
                }
            }else {
                sibRel.forEach(Cell::updateSelf);
            }
        }
    }

    /**
     * Calls updateSelf on children through each relationship, without touching their dirty flags.
     */
    default void updateChildren(){
        for( ITypedParentChildRelationship<T,?> childRel : getChildRelationships() ){
            childRel.updateChildren();
        }
    }
    /**
     * Gets the value contained in this cell.
     * Implementations may trigger clean() when this is called.
     * @return the contained value
     */
    T getValue();

    /**
     * Changes the contained value directly. Dirties the children, but not the self.
     * @param value the new value to set this cell to
     */
    void setValue( T value );

    //------------------------------------////-statics-////-----------------------------------------------
    static <C extends Comparable<C>> int compareTo( Cell<C> o1, Cell<C> o2){
        // Null values sort before any non-null value, and two nulls compare equal; for example
        // null vs "a" gives -1. Reading values through getValue may clean a lazy cell.
        C a = o1.getValue(), b = o2.getValue();
        if( a == null ){
            if( b == null ){
                return 0;
            }else{
                return -1;
            }
        }
        if( b == null ){
            return 1;
        }
        return o1.getValue().compareTo( o2.getValue() );
    }
}
