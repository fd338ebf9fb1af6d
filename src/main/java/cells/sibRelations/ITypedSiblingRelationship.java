/*
 * Default behaviour for typed sibling relationships, all derived from getSiblings: dirtying and
 * updating call dirtySelf or updateSelf on each cell, the forEach variants pass cells to a
 * consumer, and betweenEach visits ordered pairs.
 */
package cells.sibRelations;

import cells.baseCells.Cell;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * class that is a relationship between cells at the same level, or that is the fabric connecting these together
 *
 * @param <A> the type of the fabric that is being relationed with
 */
public interface ITypedSiblingRelationship<A> extends ISiblingRelationship {

    void replaceSiblings(List<Cell<A>> removed, List<Cell<A>> added);

    Collection<Cell<A>> getSiblings();

    @Override
    default void dirtySiblings () {
        for (Cell<A> c:
                getSiblings()) {
            c.dirtySelf();
        }
    }

    @Override
    default void updateSiblings () {
        for (Cell<A> c:
                getSiblings()) {
            c.updateSelf();
        }
    }

    default void forEach (Consumer<Cell<A>> action) {
        getSiblings().forEach(action);
    }

    default void forEachExcept (Cell<A> exclude, Consumer<Cell<A>> action) {
        for (Cell<A> c:
             getSiblings()) {
            // Identity comparison, so a different cell that equals exclude is still visited.
            if (c != exclude)
                action.accept(c);
        }
    }

    default void forEachExcept (Set<Cell<A>> exclude, Consumer<Cell<A>> action) {
        for (Cell<A> c:
             getSiblings()) {
            // Exclusion follows the set's own contains rule; exclude must not be null.
            if (!exclude.contains(c))
                action.accept(c);
        }
    }

    /**
     * Every ordered pair of distinct cells is visited, so cells x, y and z produce six calls,
     * including both (x, y) and (y, x).
     */
    default void betweenEach (BiConsumer<Cell<A>,Cell<A>> action) {
        Collection<Cell<A>> sibs = getSiblings();
        for (Cell<A> a:
                sibs) {
            for (Cell<A> b:
                    sibs) {
                if (a != b)
                    action.accept(a, b);
            }
        }
    }

}
