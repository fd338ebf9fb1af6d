/*
 * Holds sibling cells in an ArrayList and treats them as an open line: the cells h hops from an
 * origin are the ones h positions to its left and right, where those positions exist.
 * replaceSiblings calls each cell's removeSiblingRelationship or addSiblingRelationship before
 * changing the list, and spread yields one outline per hop, from 1 out to the farther end.
 */
package cells.sibRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.util.FastMath;

public class ArrayLine<A> implements ILinearSiblingRelationship<A>, IndexedConnections<A> {

    protected ArrayList<Cell<A>> line = new ArrayList<>();

    public ArrayLine (List<Cell<A>> siblings) {
        // Passing null as the removed list skips the removal branch, so construction only adds.
        replaceSiblings(null, siblings);
    }

    @Override
    public void replaceSiblings (List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie:
                 removed) juvie.removeSiblingRelationship(this);
            line.removeAll(removed);
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro:
                 added) bro.addSiblingRelationship(this);
            line.addAll(added);
        }
    }

    @Override
    public List<Cell<A>> getSiblings() {
        return line;
    }

    @Override
    public Iterator<Iterator<Cell<A>>> spread(Cell<A> from) {
        // A one-element array lets the anonymous iterator advance a counter that is captured from
        // an effectively final local.
        final int[] hop = {0};
        final int index = line.indexOf(from);
        // Distance to the farther end: with 5 cells and from at index 1, max(1, 3) gives 3 hops.
        final int hopsAvailable = FastMath.max(index,line.size()-index-1);
        return new Iterator<Iterator<Cell<A>>>() {

            @Override
            public boolean hasNext() {
                return hop[0] < hopsAvailable;
            }

            @Override
            public Iterator<Cell<A>> next() {
                hop[0]++;
                return outline(from, hop[0]);
            }
        };
    }

    @Override
    public Iterator<Cell<A>> outline(Cell<A> from, int hops) {
        int fromIndex = line.indexOf(from);
        // With 5 cells, index 1 and hops 3, aIndex is -2 and is skipped while cIndex 4 is kept, so
        // one cell is returned.
        int aIndex = fromIndex - hops;
        int cIndex = fromIndex + hops;
        ArrayList<Cell<A>> l = new ArrayList<>();
        if (aIndex >= 0)
            l.add(line.get(aIndex));
        if (cIndex < line.size())
            l.add(line.get(cIndex));
        return l.listIterator();
    }

    @Override
    public Cell<A> getCell(int index) {
        return line.get(index);
    }

}
