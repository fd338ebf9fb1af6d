/*
 * Treats sibling cells as a graph: a TreeSet of cells ordered by compareTo, plus a TreeMap from
 * each cell to the set its edges point to, where an edge may be one-way. Adding an edge registers
 * missing endpoints as siblings first; removing a sibling drops its edges and every edge pointing
 * to it. outline walks breadth-first to the cells first reached at the given hop, and spread
 * repeats this until a hop is empty.
 */
package cells.sibRelations;

import cells.baseCells.Cell;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public class Mesh<A extends Comparable<A>> implements IHoppedTypedSiblingRelationship<A> {

    /**
     * Cells are told apart by compareTo, so two cells comparing as 0 count as one sibling.
     */
    protected TreeSet<Cell<A>> bag = new TreeSet<>(Cell::compareTo);
    /**
     * A cell without outgoing edges has no key here, even when other cells point to it.
     */
    protected TreeMap<Cell<A>, TreeSet<Cell<A>>> edges = new TreeMap<>(Cell::compareTo);
    private static final boolean ALLOW_EXTERNAL_CONNECTIONS = false;


    @Override
    public void replaceSiblings(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie :
                    removed) {
                juvie.removeSiblingRelationship(this);
                edges.remove(juvie);
            }
            removed.forEach(bag::remove);
            // Every neighbour set is scanned so edges pointing at the removed cells disappear as
            // well.
            for (TreeSet<Cell<A>> sets :
                    edges.values()) {
                removed.forEach(sets::remove);
            }
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro :
                    added) bro.addSiblingRelationship(this);
            bag.addAll(added);
        }
    }

    /**
     * Removals run first and only for keys already holding edges, touching just the listed
     * direction; additions then register unknown endpoints as siblings and add edges one-way from
     * each key, so an edge listed in both maps ends up present.
     */
    public void replaceEdges(TreeMap<Cell<A>, TreeSet<Cell<A>>> removed, TreeMap<Cell<A>, TreeSet<Cell<A>>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> k :
                    removed.keySet()) {
                TreeSet<Cell<A>> to = edges.get(k);
                if (to != null)
                    to.removeAll(removed.get(k));
            }
        }
        if (added != null && !added.isEmpty()) {
            for (Cell<A> k :
                    added.keySet()) {
                if (!bag.contains(k))
                    replaceSiblings(null, List.of(k));
                TreeSet<Cell<A>> to = edges.computeIfAbsent(k, key -> new TreeSet<>(Cell::compareTo));
                for (Cell<A> v :
                        added.get(k))
                    if (!bag.contains(v))
                        replaceSiblings(null, List.of(v));
                to.addAll(added.get(k));
            }
        }
    }

    /**
     * Adds both directions; TreeSet ignores repeats, so calling it twice still leaves a single
     * edge each way.
     */
    public void addEdge(Cell<A> a, Cell<A> b) {
        if (!bag.contains(a))
            replaceSiblings(null, List.of(a));
        if (!bag.contains(b))
            replaceSiblings(null, List.of(b));
        edges.computeIfAbsent(a, key -> new TreeSet<>(Cell::compareTo)).add(b);
        edges.computeIfAbsent(b, key -> new TreeSet<>(Cell::compareTo)).add(a);
    }

    public void addEdgeOneWay(Cell<A> a, Cell<A> b) {
        if (!bag.contains(a))
            replaceSiblings(null, List.of(a));
        if (!bag.contains(b))
            replaceSiblings(null, List.of(b));
        edges.computeIfAbsent(a, key -> new TreeSet<>(Cell::compareTo)).add(b);
    }

    public boolean removeEdge(Cell<A> a, Cell<A> b) {
        boolean one = false;
        if (edges.containsKey(b))
            one = edges.get(b).remove(a);
        // remove runs before ||, so the a-to-b edge is removed even when the b-to-a removal
        // already succeeded; the result is true if either direction existed.
        if (edges.containsKey(a))
            return edges.get(a).remove(b) || one;
        return one;
    }

    public boolean removeEdgeOneWay(Cell<A> a, Cell<A> b) {
        if (edges.containsKey(a))
            return edges.get(a).remove(b);
        return false;
    }

    @Override
    public Collection<Cell<A>> getSiblings() {
        return bag;
    }

    public Collection<Cell<A>> getSiblings(Cell<A> from) {
        // Returns the live neighbour set when the cell has edges, otherwise a new empty set that
        // is not stored, so adding to that result creates no edges.
        return edges.getOrDefault(from, new TreeSet<>(Cell::compareTo));
    }

    @Override
    public Iterator<Iterator<Cell<A>>> spread(Cell<A> from) {
        final int[] hop = {0};
        return new Iterator<>() {

            @Override
            public boolean hasNext() {
                // Each call reruns the breadth-first walk for the next hop, so a long spread
                // recomputes earlier hops repeatedly.
                return outline(from, hop[0] + 1).hasNext();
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
        // On chain a-b-c with hops 2, round one turns {a} into visited {a} and an iterator over
        // a's unvisited neighbours, giving b; round two materialises {b}, visits {a, b} and yields
        // c. hops 0 returns an iterator over from alone.
        TreeSet<Cell<A>> all = new TreeSet<>(Cell::compareTo);
        TreeSet<Cell<A>> outline = new TreeSet<>(Cell::compareTo);
        outline.add(from);
        Iterator<Cell<A>> next = outline.iterator();
        for (int i = 0; i < hops; i++) {
            outline = new TreeSet<>(Cell::compareTo);
            while (next.hasNext())
                outline.add(next.next());
            all.addAll(outline);
            next = createOutlineIterator(all, outline);
        }
        // The returned iterator reads edges lazily, so edge changes made before it is consumed are
        // reflected.
        return next;
    }

    /**
     * iterates over the neighbours of the cells in previousOutline that are not in allExcluded, each at most once.
     */
    private Iterator<Cell<A>> createOutlineIterator(TreeSet<Cell<A>> allExcluded, TreeSet<Cell<A>> previousOutline) {
        return new Iterator<>() {
            final TreeSet<Cell<A>> currentSet = new TreeSet<>(Cell::compareTo);
            // One cell fetched ahead; null means none is cached, so hasNext can be called
            // repeatedly without skipping a value.
            Cell<A> pending = null;
            final Iterator<Cell<A>> prevOutlineIter = previousOutline.iterator();
            Iterator<Cell<A>> siberator = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                cacheNextValue();
                return pending != null;
            }

            @Override
            public Cell<A> next() {
                cacheNextValue();
                Cell<A> value = pending;
                pending = null;
                return value;
            }

            private void cacheNextValue() {
                if (pending == null)
                    while (pending == null && (siberator.hasNext() || prevOutlineIter.hasNext()))
                        if (siberator.hasNext()) {
                            Cell<A> nex = siberator.next();
                            // The exclusion check short-circuits first, so excluded cells never
                            // enter currentSet, and add returns false for a cell already yielded
                            // from another previous cell.
                            if (!allExcluded.contains(nex) && currentSet.add(nex))
                                pending = nex;
                        } else
                            siberator = getSiblings(prevOutlineIter.next()).iterator();
            }

        };
    }

    /**
     * calls action once for each edge, skipping the reverse direction of an edge that was already visited.
     */
    @Override
    public void betweenEach(BiConsumer<Cell<A>, Cell<A>> action) {
        // For a two-way edge, visiting a records b under a and calls action(a, b); visiting b then
        // finds b in a's list and skips (b, a). A one-way edge is reported once.
        TreeMap<Cell<A>, List<Cell<A>>> cache = new TreeMap<>(Cell::compareTo);
        for (Cell<A> a :
                edges.keySet()) {
            for (Cell<A> b :
                    edges.get(a)) {
                if (cache.containsKey(b) && cache.get(b).contains(a))
                    continue;
                cache.computeIfAbsent(a, key -> new LinkedList<>()).add(b);
                action.accept(a, b);
            }
        }
    }

    /**
     * calls action for each cell with edges, passing it with its directly connected cells.
     */
    @Override
    public void betweenEachAdjacent(IHoppedTypedSiblingRelationship.TriConsumer<Cell<A>, Integer, Collection<Cell<A>>> action) {
        for (Cell<A> c:
             edges.keySet()) {
            // Passes the live neighbour set with a count of 1; cells that only receive edges have
            // no key and are not visited.
            action.accept(c, 1, edges.get(c));
        }
    }

}
