/*
 * Links any number of parent cells to any number of child cells. It keeps each cell's own
 * relationship set in step with the two lists. Replacing parents dirties the children, but
 * replacing children does not.
 */
package cells.pcRelations;

import cells.baseCells.Cell;

import java.util.ArrayList;
import java.util.List;

public class NToN<A extends Comparable<A>, B extends Comparable<B>> implements ITypedParentChildRelationship<A,B> {
    protected List<Cell<A>> parents = new ArrayList<>();
    protected List<Cell<B>> children = new ArrayList<>();

    /**
     * Parents are attached while the child list is still empty, so the dirtyChildren call at the
     * end of replaceParents reaches no cell here.
     */
    public NToN(List<Cell<A>> parents, List<Cell<B>> children){
        replaceParents(null, parents);
        replaceChildren(null, children);
    }

    @Override
    public void replaceParents(List<Cell<A>> removed, List<Cell<A>> added) {
        // Removal runs before addition, so a cell named in both lists ends up attached; a null or
        // empty list skips its half.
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
        return parents;
    }
    @Override
    public List<Cell<B>> getChildren() {
        return children;
    }
}
