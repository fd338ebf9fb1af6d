/*
 * Holds at most two sibling cells in slots a and b: removal clears matching slots by identity, and
 * each added cell fills a first, then b, throwing once both are taken.
 */
package cells.sibRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;

import java.util.ArrayList;
import java.util.List;

public class Pair<A extends Comparable<A>> implements ITypedSiblingRelationship<A>, IndexedConnections<A> {

    protected Cell<A> a;
    protected Cell<A> b;

    @Override
    public void replaceSiblings (List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie:
                 removed) {
                juvie.removeSiblingRelationship(this);
                if (juvie == a) a = null;
                if (juvie == b) b = null;
            }
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro:
                 added) {
                // Checked before registering, so the rejected cell is never passed to
                // addSiblingRelationship; cells earlier in the same list stay added.
                if (a != null && b != null)
                    throw new IllegalArgumentException("A pair holds only two cells");
                bro.addSiblingRelationship(this);
                if (a == null) a = bro;
                else b = bro;
            }
        }
    }

    @Override
    public List<Cell<A>> getSiblings() {
        List<Cell<A>> sibs = new ArrayList<>(2);
        if (a != null) sibs.add(a);
        if (b != null) sibs.add(b);
        return sibs;
    }

    @Override
    public Cell<A> getCell (int index) {
        // Any index other than 0 returns b, which may be null.
        return index == 0 ? a : b;
    }

}
