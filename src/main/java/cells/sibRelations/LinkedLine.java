/*
 * Holds sibling cells in a LinkedList forming an open line with the same hop rules as an
 * array-backed line, and adds rotation by one position. cycleLeft moves the head to the tail and
 * cycleRight the tail to the head; before the moved cell is re-inserted, each of its child
 * relationships gets a new parent list made of that cell and its new neighbours across the seam.
 * Positional lookups in outline and getCell walk the nodes.
 */
package cells.sibRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;
import cells.pcRelations.ITypedParentChildRelationship;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.FastMath;

public class LinkedLine<A> implements ILinearSiblingRelationship<A>, IndexedConnections<A> {

    protected LinkedList<Cell<A>> line = new LinkedList<>();

    public LinkedLine(List<Cell<A>> siblings) {
        replaceSiblings(null, siblings);
    }

    @Override
    public void replaceSiblings(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie :
                    removed) juvie.removeSiblingRelationship(this);
            line.removeAll(removed);
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro :
                    added) bro.addSiblingRelationship(this);
            line.addAll(added);
        }
    }

    @Override
    public List<Cell<A>> getSiblings() {
        return line;
    }

    /**
     * removes the first cell and, for each of its child relationships, sets the parents to the last cells
     * of the line followed by the removed cell.
     */
    public void cycleLeft() {
        // With fewer than two cells a rotation changes nothing, and peekLast below would find no
        // neighbour.
        if (line.size() < 2)
            return;
        // The head is taken out first, so peekLast and subList below see only the remaining cells.
        Cell<A> wasFirst = line.poll();
        // The loop walks a copy taken now, so any change to the cell's child relationships during
        // replaceParents cannot disturb iteration.
        Set<ITypedParentChildRelationship<A, ?>> childRelationships = Set.copyOf(wasFirst.getChildRelationships());
        for (ITypedParentChildRelationship<A, ?> childRelationship :
                childRelationships) {
            List<Cell<A>> parents = childRelationship.getParents();
            List<Cell<A>> newParents = null;
            if (parents.size() == 2) {
                assert line.peekLast() != null;
                // For [p, q, r, s] the remaining cells are [q, r, s], so the parents become [s,
                // p], the last two cells once p is appended.
                newParents = List.of(line.peekLast(), wasFirst);
            }
            else if (parents.size() == 1)
                newParents = List.of(wasFirst);
            else {
                ArrayList<Cell<A>> l = new ArrayList<>(parents.size());
                // Keeps the parent count: three parents over remaining [q, r, s] take subList(1,
                // 3) = [r, s] and end with p.
                l.addAll(line.subList(line.size() - parents.size() + 1, line.size()));
                l.add(wasFirst);
                newParents = l;
            }
            childRelationship.replaceParents(parents, newParents);
        }
        // Re-appended only after every relationship is rewired, so the seam computed above
        // excluded the moved cell.
        line.addLast(wasFirst);
    }

    /**
     * removes the head cell and, for each of its child relationships, sets the parents to the removed cell
     * followed by the first cells of the line.
     */
    public void cycleRight() {
        // With fewer than two cells a rotation changes nothing, and peekFirst below would find no
        // neighbour.
        if (line.size() < 2)
            return;
        Cell<A> wasLast = line.pollLast();
        Set<ITypedParentChildRelationship<A, ?>> childRelationships = Set.copyOf(wasLast.getChildRelationships());
        for (ITypedParentChildRelationship<A, ?> childRelationship :
                childRelationships) {
            List<Cell<A>> parents = childRelationship.getParents();
            List<Cell<A>> newParents = null;
            if (parents.size() == 2) {
                assert line.peekFirst() != null;
                // For [p, q, r, s] the tail s is removed and the parents become [s, p], the first
                // two cells once s is prepended.
                newParents = List.of(wasLast, line.peekFirst());
            }
            else if (parents.size() == 1)
                newParents = List.of(wasLast);
            else {
                ArrayList<Cell<A>> l = new ArrayList<>(parents.size());
                l.add(wasLast);
                // The moved cell comes first, followed by the first parents.size() - 1 remaining
                // cells.
                l.addAll(line.subList(0, parents.size() - 1));
                newParents = l;
            }
            childRelationship.replaceParents(parents, newParents);
        }
        line.addFirst(wasLast);
    }

    @Override
    public Iterator<Iterator<Cell<A>>> spread(Cell<A> from) {
        final int[] hop = {0};
        final int index = line.indexOf(from);
        final int hopsAvailable = FastMath.max(index, line.size() - index - 1);
        return new Iterator<>() {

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
