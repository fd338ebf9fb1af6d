package cells.sibRelations;

import cells.baseCells.Cell;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public interface IHoppedTypedSiblingRelationship<A> extends ITypedSiblingRelationship<A> {

    /** iterates hop by hop outward from the origin cell. each value is an iterator over the
     * siblings on the same hop: the first hop is the cells adjacent to the origin, the second is the cells 2 hops
     * from the origin, etc.
     *
     * @param from the origin cell
     * @return an Iterator each value of which is the next set of cells
     */
    Iterator<Iterator<Cell<A>>> spread(Cell<A> from);

    default Iterator<Cell<A>> adjacent(Cell<A> from) {
        return outline(from, 1);
    }

    Iterator<Cell<A>> outline (Cell<A> from, int hops);

    /**
     * visits each adjacent unordered pair once; cache keeps both directions so the pair is skipped
     * when reached again from b. A cell paired with itself, as in a one-cell ring, is skipped.
     */
    @Override
    default void betweenEach (BiConsumer<Cell<A>,Cell<A>> action) {
        Collection<Cell<A>> sibs = getSiblings();
        Map<Cell<A>,List<Cell<A>>> cache = new HashMap<>();
        for (Cell<A> a:
                sibs) {
            Iterator<Cell<A>> it = adjacent(a);
            while (it.hasNext()) {
                Cell<A> b = it.next();
                if (a != b)
                    if (!(cache.containsKey(b) && cache.get(b).contains(a))) {
                        cache.computeIfAbsent(a, key -> new LinkedList<>()).add(b);
                        cache.computeIfAbsent(b, key -> new LinkedList<>()).add(a);
                        action.accept(a, b);
                    }
            }
        }
    }

    default void betweenEachAdjacent (TriConsumer<Cell<A>, Integer, Collection<Cell<A>>> action) {
        betweenEachOutline(1, action);
    }

    /**
     * calls action once per hop up to spread hops, with the hop number and the cells on it; stops
     * early when the relationship runs out of hops.
     */
    default void betweenEachSpread (int spread, TriConsumer<Cell<A>, Integer, Collection<Cell<A>>> action) {
        Collection<Cell<A>> sibs = getSiblings();
        for (Cell<A> a:
                sibs) {
            int cnt = 0;
            Iterator<Iterator<Cell<A>>> it = spread(a);
            while (it.hasNext() && cnt < spread) {
                cnt++;
                List<Cell<A>> spreadList = new LinkedList<>();
                Iterator<Cell<A>> it2 = it.next();
                while (it2.hasNext())
                    spreadList.add(it2.next());
                action.accept(a, cnt, spreadList);
            }
        }
    }

    /**
     * action always runs once per cell, with only the cells on hop spread; if hops run out first,
     * count is the last hop reached and the list is empty.
     */
    default void betweenEachOutline (int spread, TriConsumer<Cell<A>, Integer, Collection<Cell<A>>> action) {
        Collection<Cell<A>> sibs = getSiblings();
        for (Cell<A> a:
                sibs) {
            int cnt = 0;
            List<Cell<A>> spreadList = new LinkedList<>();
            Iterator<Iterator<Cell<A>>> it = spread(a);
            while (it.hasNext() && cnt < spread) {
                cnt++;
                Iterator<Cell<A>> it2 = it.next();
                while (it2.hasNext() && cnt == spread)
                    spreadList.add(it2.next());
            }
            action.accept(a, cnt, spreadList);
        }
    }

    @FunctionalInterface
    interface TriConsumer<A, B, C> {
        void accept(A cell, B count, C siblings);
    }

}
