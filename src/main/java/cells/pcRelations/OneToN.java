/*
 * Links exactly one parent cell to a list of child cells, exposing the parent as its single
 * connection and the children by index. Replacing the parent dirties every child, while replacing
 * children leaves dirtiness alone. The parent is mirrored in a one-element list for the inherited
 * methods that walk parents.
 */
package cells.pcRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;
import cells.baseCells.SingleConnection;

import java.util.ArrayList;
import java.util.List;

public class OneToN<A extends Comparable<A>, B extends Comparable<B>> implements ITypedParentChildRelationship<A,B>, SingleConnection<A>, IndexedConnections<B> {
    protected Cell<A> parent;
    protected List<Cell<B>> children = new ArrayList<>();
    /**
     * Null before a parent is set and empty once it is removed without a replacement, so
     * getParents can return either.
     */
    List<Cell<A>> _oneParentList;

    public OneToN(Cell<A> parent, List<Cell<B>> children){
        // The parent goes first while the child list is still empty, so the closing dirtyChildren
        // touches nothing; a null parent makes List.of throw.
        replaceParents(null, List.of(parent));
        replaceChildren(null, children);
    }

    @Override
    public void dirtyParents() {
        if( parent != null ) parent.dirtySelf();
    }

    @Override
    public void updateParents() {
        if( parent != null ) parent.updateSelf();
    }

    @Override
    public void replaceParents(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            if( removed.size() > 1 ){
                throw new IllegalArgumentException("Only one parent can be removed from a "+this.getClass().getSimpleName()+" relationship");
            }
            for (Cell<A> ex : removed){
                ex.removeChildRelationship(this);
            }
            parent = null;
            _oneParentList = List.of();
        }
        if (added != null && !added.isEmpty()) {
            if( added.size() > 1 ){
                throw new IllegalArgumentException("Only one parent can be set in a "+this.getClass().getSimpleName()+" relationship");
            }
            for (Cell<A> gf : added) {
                gf.addChildRelationship( this );
            }
            parent = added.get(0);
            _oneParentList = List.of( parent );
        }
        // This runs even when both lists are null or empty, so replaceParents(null, null) still
        // dirties every current child.
        dirtyChildren();
    }

    @Override
    public void replaceChildren(List<Cell<B>> removed, List<Cell<B>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<B> ex : removed){
                ex.removeParentRelationship(this);
            }
            children.removeAll(removed);
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<B> gf : added){
                gf.addParentRelationship(this);
            }
            children.addAll(added);
        }
    }

    @Override
    public List<Cell<A>> getParents() {
        return _oneParentList;
    }
    @Override
    public List<Cell<B>> getChildren() {
        return children;
    }
    @Override
    public Cell<B> getCell(int index) {
        // Positions follow insertion order; an index out of range throws
        // IndexOutOfBoundsException.
        return children.get( index );
    }

    @Override
    public Cell<A> getCell() {
        return parent;
    }
}
