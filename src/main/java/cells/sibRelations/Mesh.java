package cells.sibRelations;

import cells.baseCells.Cell;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public class Mesh<A extends Comparable<A>> implements IHoppedTypedSiblingRelationship<A> {

    protected TreeSet<Cell<A>> bag = new TreeSet<>(Cell::compareTo);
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
        return edges.get(from);
    }

    @Override
    public Iterator<Iterator<Cell<A>>> spread(Cell<A> from) {
        return new Iterator<>() {

            final TreeSet<Cell<A>> all = new TreeSet<>(Cell::compareTo);
            Iterator<Cell<A>> outline = outline(from, 0);
            final TreeSet<Cell<A>> cache = new TreeSet<>(Cell::compareTo);

            @Override
            public boolean hasNext() {
                return outline.hasNext() || all.size() < bag.size();
            }

            @Override
            public Iterator<Cell<A>> next() {
                finishPreviousIterator();
                getNextIterator();
                return outline;
            }

            private void finishPreviousIterator() {
                while (outline.hasNext()) outline.next();
            }

            private void getNextIterator() {
                all.addAll(cache);
                final Iterator<Cell<A>> sub = createOutlineIterator(all, cache);
                outline = new Iterator<>() {

                    @Override
                    public boolean hasNext() {
                        return sub.hasNext();
                    }

                    @Override
                    public Cell<A> next() {
                        Cell<A> nex = sub.next();
                        cache.add(nex);
                        return nex;
                    }

                };
                cache.clear();
            }

        };
    }

    @Override
    public Iterator<Cell<A>> outline(Cell<A> from, int hops) {
        TreeSet<Cell<A>> all = new TreeSet<>(Cell::compareTo);
        TreeSet<Cell<A>> outline = new TreeSet<>(Cell::compareTo);
        outline.add(from);
        Iterator<Cell<A>> next = outline.iterator();
        for (int i = 1; i < hops; i++) {
            all.addAll(outline);
            outline = new TreeSet<>(Cell::compareTo);
            while (next.hasNext())
                outline.add(next.next());
            next = createOutlineIterator(all, outline);
        }
        return next;
    }

    /**
     * iterates over the neighbours of the cells in previousOutline that are not in allExcluded, each at most once.
     */
    private Iterator<Cell<A>> createOutlineIterator(TreeSet<Cell<A>> allExcluded, TreeSet<Cell<A>> previousOutline) {
        return new Iterator<>() {
            final TreeSet<Cell<A>> currentSet = new TreeSet<>(Cell::compareTo);
            Cell<A> pending = null;
            final Iterator<Cell<A>> prevOutlineIter = previousOutline.iterator();
            Iterator<Cell<A>> siberator = getSiblings(prevOutlineIter.next()).iterator();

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
                            if ((!allExcluded.contains(nex)) && (currentSet.add(nex)))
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
        TreeMap<Cell<A>, List<Cell<A>>> cache = new TreeMap<>(Cell::compareTo);
        for (Cell<A> a :
                edges.keySet()) {
            for (Cell<A> b :
                    edges.get(a)) {
                if (cache.containsKey(b) && cache.get(b).contains(a))
                    continue;
                cache.computeIfAbsent(b, key -> new LinkedList<>()).add(a);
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
            action.accept(c, 1, edges.get(c));
        }
    }

}
