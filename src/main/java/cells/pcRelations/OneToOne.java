/*
 * Links one parent cell to one child cell, holding each both directly and as a one-element list
 * for the inherited list-walking methods. Replacing the parent dirties the child, while replacing
 * the child dirties nothing. Every propagation method is overridden with a null check, so it does
 * nothing on a side that is not set.
 */
package cells.pcRelations;

import cells.baseCells.Cell;

import java.util.List;

public class OneToOne<A extends Comparable<A>, B extends Comparable<B>> implements ITypedParentChildRelationship<A,B> {
    protected Cell<A> parent;
    protected Cell<B> child;
    /**
     * Null until the matching side is first added, and empty after it is removed with nothing
     * added.
     */
    List<Cell<A>> _oneParentList;
    List<Cell<B>> _oneChildList;

    /**
     * Both cells must be non-null, since List.of rejects null.
     */
    public OneToOne(Cell<A> parent, Cell<B> child){
        replaceParents(null, List.of(parent));
        replaceChildren(null, List.of(child));
    }

    @Override
    public void dirtyChildren() {
        // the child is not set yet while the parent is being attached
        if( child != null ) child.dirtySelf();
    }

    /**
     * This is guarded because removing the parent without a replacement leaves it null.
     */
    @Override
    public void dirtyParents() {
        if( parent != null ) parent.dirtySelf();
    }

    @Override
    public void updateChildren() {
        if( child != null ) child.updateSelf();
    }

    @Override
    public void updateParents() {
        if( parent != null ) parent.updateSelf();
    }

    @Override
    public void replaceParents(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            // A list of two or more cells throws before anything is unlinked, but the same check
            // on added runs only after any removal.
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
        // For example, replacing p1 with p2 unlinks p1, links p2, and then dirties the current
        // child if there is one.
        dirtyChildren();
    }

    @Override
    public void replaceChildren(List<Cell<B>> removed, List<Cell<B>> added) {
        if (removed != null && !removed.isEmpty()) {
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
        return _oneParentList;
    }
    @Override
    public List<Cell<B>> getChildren() {
        return _oneChildList;
    }
}
