/*
 * Links a list of parent cells to exactly one child, exposing parents by index and the child as
 * its single connection. Replacing parents dirties the child if one is set, while replacing the
 * child dirties nothing. The child is also held as a one-element list so the inherited
 * parent-child methods can walk it.
 */
package cells.pcRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;
import cells.baseCells.SingleConnection;

import java.util.ArrayList;
import java.util.List;

public class NToOne<A extends Comparable<A>, B extends Comparable<B>> implements ITypedParentChildRelationship<A,B>, SingleConnection<B>, IndexedConnections<A> {
    protected List<Cell<A>> parents = new ArrayList<>();
    protected Cell<B> child;
    /**
     * Null until a child is first added, and empty after a removal with no addition.
     */
    protected List<Cell<B>> _oneChildList;

    public NToOne(List<Cell<A>> parents, Cell<B> child){
        replaceParents(null, parents);
        // List.of rejects null, so the constructor needs a non-null child.
        replaceChildren(null, List.of(child));
    }

    @Override
    public void dirtyChildren() {
        // the child is not set yet while the parents are being attached
        if( child != null ) child.dirtySelf();
    }

    @Override
    public void updateChildren() {
        if( child != null ) child.updateSelf();
    }

    @Override
    public void replaceParents(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> ex : removed){
                ex.removeChildRelationship(this);
            }
            parents.removeAll(removed);
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> gf : added){
                gf.addChildRelationship(this);
            }
            parents.addAll(added);
        }
        dirtyChildren();
    }

    @Override
    public void replaceChildren(List<Cell<B>> removed, List<Cell<B>> added) {
        if (removed != null && !removed.isEmpty()) {
            // Passing two or more cells throws before any of them is unlinked.
            if( removed.size() > 1 ){
                throw new IllegalArgumentException("Only one child can be removed from a "+this.getClass().getSimpleName()+" relationship");
            }
            for (Cell<B> ex : removed){
                ex.removeParentRelationship(this);
            }
            child = null;
            _oneChildList = List.of();
        }
        if (added != null && !added.isEmpty()) {
            // This check runs after any removal above, so a failed add still leaves the child
            // cleared.
            if( added.size() > 1 ){
                throw new IllegalArgumentException("Only one child can be set in a "+this.getClass().getSimpleName()+" relationship");
            }
            for (Cell<B> gf : added) {
                gf.addParentRelationship( this );
            }
            child = added.get(0);
            _oneChildList = List.of( child );
        }
    }

    @Override
    public List<Cell<A>> getParents() {
        return parents;
    }
    @Override
    public List<Cell<B>> getChildren() {
        return _oneChildList;
    }

    @Override
    public Cell<A> getCell(int index) {
        // Indexes follow the order in which parents were added; an index out of range throws
        // IndexOutOfBoundsException.
        return parents.get( index );
    }

    @Override
    public Cell<B> getCell() {
        return child;
    }
}
