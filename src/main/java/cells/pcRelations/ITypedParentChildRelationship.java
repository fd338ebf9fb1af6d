/*
 * Adds typed parent and child cell lists to a parent-child relationship. Its default propagation
 * walks those lists and calls updateSelf or dirtySelf on each cell.
 */
package cells.pcRelations;

import cells.baseCells.Cell;

import java.util.List;

public interface ITypedParentChildRelationship<A,B> extends IParentChildRelationship {
    void replaceParents(List<Cell<A>> removed, List<Cell<A>> added);
    void replaceChildren(List<Cell<B>> removed, List<Cell<B>> added);
    List<Cell<A>> getParents();
    List<Cell<B>> getChildren();

    /**
     * Iterating a null list throws, so the single-cell classes override whichever side's list can
     * be unset.
     */
    default void updateChildren(){
        for( Cell<B> c : getChildren() ){
            c.updateSelf();
        }
    }
    default void updateParents(){
        for( Cell<A> p : getParents() ){
            p.updateSelf();
        }
    }
    default void dirtyChildren(){
        for( Cell<B> c : getChildren() ){
            c.dirtySelf();
        }
    }
    default void dirtyParents(){
        for( Cell<A> p : getParents() ){
            p.dirtySelf();
        }
    }
}
