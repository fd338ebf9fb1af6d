/*
 * Arranges sibling cells in a ring over an ArrayList, giving constant-time getCell and positional
 * lookup, while indexOf in outline still scans the list. outline wraps both directions modulo the
 * cell count, and spread stops after size/2 hops, where the two directions meet.
 */
package cells.sibRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CircularArray<A> implements ILinearSiblingRelationship<A>, IndexedConnections<A> {

    protected ArrayList<Cell<A>> circle = new ArrayList<>();

    @Override
    public void replaceSiblings(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie:
                    removed) juvie.removeSiblingRelationship(this);
            circle.removeAll(removed);
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro:
                    added) bro.addSiblingRelationship(this);
            circle.addAll(added);
        }
    }

    @Override
    public List<Cell<A>> getSiblings() {
        return circle;
    }

    @Override
    public Iterator<Iterator<Cell<A>>> spread(Cell<A> from) {
        final int[] hop = {0};
        return new Iterator<Iterator<Cell<A>>>() {

            @Override
            public boolean hasNext() {
                // With 4 cells this allows hops 1 and 2; hop 2 lands both directions on the same
                // opposite cell.
                return hop[0] < circle.size()/2;
            }

            @Override
            public Iterator<Cell<A>> next() {
                hop[0]++;
                return outline(from, hop[0]);
            }
        };

    }

    @Override
    public ListIterator<Cell<A>> outline (Cell<A> from, int hops) {
        // With no cells the modulo below divides by zero and throws ArithmeticException.
        int fromIndex = circle.indexOf(from);
        // Reducing hops modulo size first keeps the expression non-negative even when hops exceeds
        // the ring; with 5 cells, index 0 and hops 7 it gives (0-2+5)%5 = 3, while cIndex is 2.
        int aIndex = (fromIndex - hops%circle.size() + circle.size())%circle.size();
        int cIndex = (fromIndex + hops)%circle.size();
        if (aIndex == cIndex)
            return List.of(circle.get(aIndex)).listIterator();
        return List.of(circle.get(aIndex), circle.get(cIndex)).listIterator();
    }

    @Override
    public Cell<A> getCell(int index) {
        return circle.get(index);
    }

}
