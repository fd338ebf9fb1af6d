package cells.sibRelations.directional;

import cells.baseCells.Cell;
import cells.sibRelations.IHoppedTypedSiblingRelationship;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import structures.directions.Direction;
import structures.directions.EvenDirection;

/**
 * A Sib relation where specified cells have specified Direction relationships with others
 *
 * @param <A>           Value type of cells
 * @param <EdgeKeyType> Edge being the relationship between cells, or the dataholder for that relationship
 */
public class ShapedMesh<A extends Comparable<A>, EdgeKeyType extends EvenDirection<EdgeKeyType>> implements
                                                                                                                    IHoppedTypedSiblingRelationship<A> {
    private static final boolean ALLOW_EXTERNAL_CONNECTIONS = false;

    public class Edge implements Comparable<Edge> {
        public final boolean bidirectional;
        public final EdgeKeyType key;
        public final Cell<A> from, to;
        /*
        the reverse edge of a bidirectional pair
         */
        public Edge opp;

        /**
         * opp stays null here. Only addEdge(Edge) links a bidirectional edge to its reverse, and
         * removeEdge(Edge) relies on that link.
         */
        public Edge(final Cell<A> from, final EdgeKeyType key, final Cell<A> to, final boolean bidirectional) {
            this.from = from;
            this.key = key;
            this.to = to;
            this.bidirectional = bidirectional;
        }

        @Override
        public int compareTo(final Edge o) {
            if (o == null) {
                return 1;
            }
            return o.hashCode() - hashCode();
        }
    }

    protected TreeSet<Cell<A>> bag;
    protected TreeMap<Cell<A>, TreeMap<EdgeKeyType, Edge>> edges;

    public ShapedMesh() {
        bag = new TreeSet<>(Cell::compareTo);
        edges = new TreeMap<>(Cell::compareTo);
    }

    /**
     * added are easy, just add to set, but before we can look at the added
     * we need to consider the removed
     * <p>
     * Removed are already in the set, so we have to remove them, and
     * remove all possible edges between the other sibs in the set.
     *
     * @param removed
     * @param added
     */
    @Override
    public void replaceSiblings(List<Cell<A>> removed, List<Cell<A>> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Cell<A> juvie : removed) {
                juvie.removeSiblingRelationship(this);
                edges.remove(juvie);
            }
            bag.removeAll(removed);
            // Edges into removed cells are collected first and removed after the scan, because
            // removing while iterating the maps would break the iteration. Matching uses identity
            // (==). The removed cell's own map is already gone, so only the surviving side is
            // cleared.
            ArrayList<Edge> edgeRemovals = null;
            for (Map.Entry<Cell<A>, TreeMap<EdgeKeyType, Edge>> sets : edges.entrySet()) {
                for (Map.Entry<EdgeKeyType, Edge> e : sets.getValue().entrySet()) {
                    for (Cell<A> key : removed) {
                        if (e.getValue().to == key) {
                            if (edgeRemovals == null)
                                edgeRemovals = new ArrayList<>();
                            edgeRemovals.add(e.getValue());
                        }
                    }
                }
            }
            if (edgeRemovals != null)
                for (Edge e : edgeRemovals) {
                    removeEdge(e);
                }

        }
        // Added cells only join the bag; no edges are created for them.
        if (added != null && !added.isEmpty()) {
            for (Cell<A> bro : added) {
                bro.addSiblingRelationship(this);
            }
            bag.addAll(added);
        }
    }

    public void replaceEdges(List<Edge> removed, List<Edge> added) {
        if (removed != null && !removed.isEmpty()) {
            for (Edge k : removed) {
                if (k == null) continue;
                removeEdge(k);
            }
        }
        if (added != null && !added.isEmpty()) {
            for (Edge k : added) {
                if (k == null) continue;
                addEdge(k);
            }
        }
    }

    /**
     * Compares by identity. If several keys lead from a to b, the last one in key order wins.
     */
    private Edge findEdge(final Cell<A> a, final Cell<A> b) {
        Edge one = null;
        if (edges.containsKey(a)) {
            for (Map.Entry<EdgeKeyType, Edge> e : edges.get(a).entrySet()) {
                if (e.getValue().to == b) {
                    one = e.getValue();
                }
            }
        }
        return one;
    }

    /**
     * Missing endpoints become members first, since external connections are disallowed.
     */
    public Edge addEdge(final Cell<A> a, final Cell<A> b, final EdgeKeyType edgeKey) {
        if (!ALLOW_EXTERNAL_CONNECTIONS) {
            if (!bag.contains(a)) {
                replaceSiblings(null, List.of(a));
            }
            if (!bag.contains(b)) {
                replaceSiblings(null, List.of(b));
            }
        }
        Edge e = new Edge(a, edgeKey, b, true);
        addEdge(e);
        return e;
    }

    /**
     * Put the new edge in the data structure,
     * one way only, with no opposite edge.
     *
     * @param a
     * @param b
     * @param edgeKey
     * @return
     */
    public Edge addEdgeOneWay(final Cell<A> a, final Cell<A> b, final EdgeKeyType edgeKey) {
        if (!ALLOW_EXTERNAL_CONNECTIONS) {
            if (!bag.contains(a)) {
                replaceSiblings(null, List.of(a));
            }
            if (!bag.contains(b)) {
                replaceSiblings(null, List.of(b));
            }
        }
        Edge e = new Edge(a, edgeKey, b, false);
        addEdge(e);
        return e;
    }

    /**
     * Each cell holds one edge per key. An edge already under e.key on e.from, or under the
     * opposite key on e.to, is removed first, together with its reverse. For example, adding a to
     * b under k stores k on a and k.opposite() on b.
     */
    public void addEdge(Edge e) {
        Edge old = getSiblings(e.from).get(e.key); // an edge that the new one replaces goes with its reverse
        if (old != null) removeEdge(old);
        edges.computeIfAbsent(e.from, key -> new TreeMap<>(Direction::compareTo)).put(e.key, e);
        if (e.bidirectional) {
            Edge opp = new Edge(e.to, e.key.opposite(), e.from, true);
            // getSiblings gives a fresh empty map for a cell without edges, so these lookups never
            // see null.
            old = getSiblings(e.to).get(opp.key);
            if (old != null) removeEdge(old);
            e.opp = opp;
            opp.opp = e;
            edges.computeIfAbsent(e.to, key -> new TreeMap<>(Direction::compareTo)).put(opp.key, opp);
        }
    }

    /**
     * remove from a to b or the other way.
     *
     * @param a
     * @param b
     */
    public Edge removeEdge(final Cell<A> a, final Cell<A> b) {
        // Returns the removed edge, or null when no edge joins the cells in either direction.
        Edge one = findEdge(a, b);
        if (one == null) one = findEdge(b, a);
        if (one != null) {
            removeEdge(one);
        }
        return one;
    }

    /**
     * remove from a to b only.
     *
     * @param a
     * @param b
     */
    public Edge removeEdgeOneWay(final Cell<A> a, final Cell<A> b) {
        Edge one = findEdge(a, b);
        if (one != null) {
            removeEdge(one);
        }
        return one;
    }

    /**
     * Removes whatever is stored under e.key and e.opp.key, not e itself, so pass the edge
     * currently held. A bidirectional edge must have opp set, which only addEdge(Edge) does.
     */
    public void removeEdge(final Edge e) {
        if (edges.containsKey(e.from)) {
            edges.get(e.from).remove(e.key);
        }
        if (e.bidirectional && edges.containsKey(e.to)) {
            edges.get(e.to).remove(e.opp.key);
        }
    }

    @Override
    public Collection<Cell<A>> getSiblings() {
        return bag;
    }

    /**
     * The edges with directional info
     *
     * @param from
     * @return
     */
    public TreeMap<EdgeKeyType, Edge> getSiblings(Cell<A> from) {
        // The default map is not stored, so writes to it for a cell without edges are lost.
        return edges.getOrDefault(from, new TreeMap<>(Direction::compareTo));
    }

    /**
     * Each iterator is a ring of cells one hop further out around from.
     *
     * @param from
     * @return
     */
    @Override
    public Iterator<Iterator<Cell<A>>> spread(final Cell<A> from) {
        // A one-element array lets the anonymous iterator advance the hop count. Each hasNext
        // rebuilds the next ring from scratch, costing hop+1 breadth steps.
        final int[] hop = {0};
        return new Iterator<>() {
            @Override
            public boolean hasNext() {
                return outline(from, hop[0] + 1).hasNext();
            }

            @Override
            public Iterator<Cell<A>> next() {
                // next does not check hasNext; past the last ring it yields empty iterators.
                hop[0]++;
                return outline(from, hop[0]);
            }
        };
    }

    /**
     * Each of the hop cells is another hop away from from
     * We use treeset as a sluice queue to calculate the
     * next Iterator that returns unseen, non siblings.
     * <p>
     * Only the fist iter (hops == 1) gets cells with no recursion.
     * Each additional one is an un-seen hop up, so we have to remove
     * the way from. But still track redundants.
     *
     * @param from
     * @param hops
     * @return
     */
    @Override
    public Iterator<Cell<A>> outline(final Cell<A> from, final int hops) {
        // Ring by ring, the previous lazy ring is drained into outline and added to all, and the
        // next ring excludes everything in all. For a chain c0-c1-c2 from c0, hops 1 gives c1 and
        // hops 2 gives c2; hops 0 gives from itself.
        TreeSet<Cell<A>> all = new TreeSet<>(Cell::compareTo);
        TreeSet<Cell<A>> outline = new TreeSet<>(Cell::compareTo);
        outline.add(from);
        Iterator<Cell<A>> next = outline.iterator();
        for (int i = 0; i < hops; i++) {
            outline = new TreeSet<>(Cell::compareTo);
            while (next.hasNext()) {
                outline.add(next.next());
            }
            all.addAll(outline);
            next = createOutlineIterator(all, outline);
        }
        return next;
    }

    /**
     * go through here if pulling cells from an internal sib store
     *
     * @param allExcluded    The "all" of a spread or all of a loop
     * @param previousOutline
     * @return
     */
    private Iterator<Cell<A>> createOutlineIterator(final TreeSet<Cell<A>> allExcluded, TreeSet<Cell<A>> previousOutline) {
        return new Iterator<>() {
            // currentSet drops repeats within this ring, and allExcluded drops cells of earlier
            // rings. Only outgoing edges are followed, so a one-way edge is crossed only in its
            // own direction.
            final TreeSet<Cell<A>> currentSet = new TreeSet<>(Cell::compareTo);
            Cell<A> pending = null;
            final Iterator<Cell<A>> prevOutlineIter = previousOutline.iterator();
            Iterator<Edge> siberator = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                cacheNextValue();
                return pending != null;
            }

            @Override
            public Cell<A> next() {
                // Returns null instead of throwing once exhausted.
                cacheNextValue();
                Cell<A> result = pending;
                pending = null;
                return result;
            }


            /**
             * Cell dropping manager, points down into the sluice value sets.
             */
            private void cacheNextValue() {
                // its an 'or' since the current siberator may run out while cells of the previous outline remain.
                if (pending == null) {
                    while (pending == null && (siberator.hasNext() || prevOutlineIter.hasNext())) {
                        if (siberator.hasNext()) {
                            Cell<A> nex = siberator.next().to;
                            if (!allExcluded.contains(nex) && currentSet.add(nex)) {
                                pending = nex;
                            }
                        } else {
                            siberator = getSiblings(prevOutlineIter.next()).values().iterator();
                        }
                    }
                }
            }
        };
    }

    /**
     * Calls action once for each connected pair of cells.
     */
    @Override
    public void betweenEach(BiConsumer<Cell<A>, Cell<A>> action) {
        // A pair is skipped when its reverse was already reported. A bidirectional edge pair
        // therefore calls action once, from the cell that comes first in cell order.
        TreeMap<Cell<A>, List<Cell<A>>> cache = new TreeMap<>(Cell::compareTo);
        // walk edges
        for (Cell<A> a : edges.keySet()) {
            for (Edge e : edges.get(a).values()) {
                if (cache.containsKey(e.to) && cache.get(e.to).contains(a)) {
                    // got it
                } else {
                    cache.computeIfAbsent(a, target -> new LinkedList<>()).add(e.to);
                    action.accept(a, e.to);
                }
            }
        }

    }

    /**
     * 1 hop returns adjacents
     * @param action
     */
    @Override
    public void betweenEachAdjacent(TriConsumer<Cell<A>, Integer, Collection<Cell<A>>> action) {
        // Only cells with an edge map are visited, so a member that never had an edge is skipped.
        // A cell whose edges were all removed is still visited with an empty list. The hop
        // argument is always 1, and cells follow key order.
        for (Cell<A> c : edges.keySet()) {
            ArrayList<Cell<A>> cells = new ArrayList<>(edges.get(c).size());
            for (Edge e : edges.get(c).values()) {
                cells.add(e.to);
            }
            action.accept(c, 1, cells);
        }
    }

    /**
     * The cell one step from from in direction, or null if there is none.
     * @param from
     * @param direction
     * @return
     */
    public Cell<A> adjacent(final Cell<A> from, final EdgeKeyType direction) {
        if (edges.containsKey(from)) {
            if (edges.get(from).containsKey(direction)) {
                return edges.get(from).get(direction).to;
            }
        }
        return null;
    }

}
