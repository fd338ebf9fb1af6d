package cells.sibRelations;

import cells.baseCells.Cell;

import java.util.Collection;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/*
Wanting bidirectional, many to many relations coded cells
that are very self-aware. A relationship is a separate object
that has a routine for getting all players from one cell to
another */
public class TightMesh<A extends Comparable<A>> implements ITypedSiblingRelationship<A> {
    protected TreeSet<Cell<A>> bag;
    protected TreeMap<Cell<A>, TreeSet<Cell<A>>> edges;

    public TightMesh() {
        bag = new TreeSet<>(Cell::compareTo);
        edges = new TreeMap<>(Cell::compareTo);
    }

    @Override
    public void replaceSiblings(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie : removed) {
                juvie.removeSiblingRelationship(this);
                edges.remove(juvie);
            }
            removed.forEach(bag::remove);
            for (TreeSet<Cell<A>> sets : edges.values()) {
                removed.forEach(sets::remove);
            }
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro : added) {
                // A duplicate in added registers the relationship again but gets no new edges.
                bro.addSiblingRelationship(this);
                if (bag.contains(bro)) continue; // a member already has its edges
                for (Cell<A> sis : bag) {
                    edges.computeIfAbsent(bro, key -> new TreeSet<>(Cell::compareTo)).add(sis);
                    edges.computeIfAbsent(sis, key -> new TreeSet<>(Cell::compareTo)).add(bro);
                }
                bag.add(bro);
            }
        }
    }

    @Override
    public Collection<Cell<A>> getSiblings() {
        return bag;
    }

    /**
     * Returns the live set, or null for a non-member. It is also null for a cell added to an empty
     * bag until a second member arrives, since edges are only made in pairs.
     */
    public Collection<Cell<A>> getSiblings(Cell<A> from) {
        return edges.get(from);
    }
}
