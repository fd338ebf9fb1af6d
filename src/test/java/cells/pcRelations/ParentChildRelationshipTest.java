/*
 * Exercises the one-to-one, one-to-N, N-to-one and N-to-N parent-child relationships. Setting a
 * parent marks its children dirty; a lazy child recomputes only when it is read, while a
 * caffeinated child recomputes at once. Replacing parents or children moves the relationship
 * between cells, and a side that holds a single cell refuses a list of two.
 */
package cells.pcRelations;

import static cells.CellValues.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cells.baseCells.Cell;
import cells.baseCells.LazyCell;
import cells.sibRelations.ArrayLine;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParentChildRelationshipTest {

    /** counts its updates and holds the sum of its parents */
    static class CountingCell extends LazyCell<Integer> {
        /**
         * Raised on every updateSelf call, so tests can tell a clean-on-read from an eager clean.
         */
        int updates;

        @Override
        public boolean updateSelf() {
            updates++;
            // Reset before summing, so each update reflects only the current parents; with parents
            // 1 and 2 the child reads 3.
            value = 0;
            for (ITypedParentChildRelationship<?, Integer> rel : parentRelationships)
                for (Cell<?> p : rel.getParents()) value += (Integer) p.getValue();
            return true;
        }
    }

    @Test
    void settingAParentDirtiesItsChildrenAndALazyChildCleansOnRead() {
        LazyCell<Integer> parent = cell(1);
        CountingCell child = new CountingCell();
        new OneToOne<>(parent, child);
        // The first read cleans the new child, so the assertions below start from one update.
        child.getValue();
        assertFalse(child.isDirty());

        parent.setValue(2);
        assertTrue(child.isDirty());
        // Setting the parent only marks the lazy child; the count stays at one until the next
        // read.
        assertEquals(1, child.updates);
        child.getValue();
        assertFalse(child.isDirty());
        assertEquals(2, child.updates);
    }

    @Test
    void aCaffeinatedChildCleansAsSoonAsItIsDirtied() {
        LazyCell<Integer> parent = cell(1);
        CountingCell child = new CountingCell();
        child.setCaffeinated(true);
        new OneToN<>(parent, List.of(child, cell(5)));
        // Counting from here ignores any update made while the relationship was built.
        int before = child.updates;
        parent.setValue(2);
        assertFalse(child.isDirty());
        assertEquals(before + 1, child.updates);
    }

    @Test
    void childrenRecomputeFromTheParentsThatReplacedTheirOldOnes() {
        LazyCell<Integer> p2 = cell(2);
        CountingCell m1 = new CountingCell(), m2 = new CountingCell(), single = new CountingCell();
        m2.setCaffeinated(true);
        NToN<Integer, Integer> rel = new NToN<>(List.of(cell(1), p2), List.of(m1, m2));
        // m1 reads 1 + 2 = 3; once p2 is swapped for a cell of 100, both children read 1 + 100 =
        // 101, and m2 is already clean because it is caffeinated.
        assertEquals(3, m1.getValue());
        rel.replaceParents(List.of(p2), List.of(cell(100)));
        assertFalse(m2.isDirty());
        assertEquals(101, m2.getValue());
        assertEquals(101, m1.getValue());

        OneToOne<Integer, Integer> one = new OneToOne<>(p2, single);
        assertEquals(2, single.getValue());
        // p2 also sits in the earlier N-to-N relationship; replacing it in this one-to-one moves
        // single onto the cell of 7 alone.
        one.replaceParents(List.of(p2), List.of(cell(7)));
        assertEquals(7, single.getValue());
    }

    @Test
    void aCaffeinatedChildReadingADirtyLinedParentCleansOnce() {
        LazyCell<Integer> parent = cell(1);
        CountingCell child = new CountingCell();
        child.setCaffeinated(true);
        new OneToOne<>(parent, child);
        // The line gives the parent a sibling relationship as well, and the caffeinated child must
        // still read the new value, 4.
        new ArrayLine<>(List.of(parent, cell(2)));
        parent.setValue(4);
        assertEquals(4, child.getValue());
    }

    @Test
    void theSingleSidesRefuseASecondCell() {
        LazyCell<Integer> a = cell(1), b = cell(2), c = cell(3);
        // Each single side holds exactly one cell, so a replacement list of two throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new OneToOne<>(a, c).replaceParents(null, List.of(a, b)));
        assertThrows(IllegalArgumentException.class, () -> new OneToOne<>(a, c).replaceChildren(null, List.of(b, c)));
        assertThrows(IllegalArgumentException.class, () -> new OneToN<>(a, List.of(c)).replaceParents(null, List.of(a, b)));
        assertThrows(IllegalArgumentException.class, () -> new NToOne<>(List.of(a, b), c).replaceChildren(null, List.of(a, b)));
    }

    @Test
    void replacingMovesTheRelationshipsOfTheCells() {
        LazyCell<Integer> a = cell(1), b = cell(2), x = cell(3), y = cell(4);
        NToN<Integer, Integer> rel = new NToN<>(List.of(a), List.of(x));
        rel.replaceParents(List.of(a), List.of(b));
        rel.replaceChildren(List.of(x), List.of(y));
        assertEquals(List.<Cell<Integer>>of(b), rel.getParents());
        assertEquals(List.<Cell<Integer>>of(y), rel.getChildren());
        // Replacing takes the relationship out of the old cell's set and puts it into the new
        // cell's set.
        assertTrue(a.getChildRelationships().isEmpty());
        assertTrue(x.getParentRelationships().isEmpty());
        assertTrue(b.getChildRelationships().contains(rel));
        assertTrue(y.getParentRelationships().contains(rel));

        NToOne<Integer, Integer> many = new NToOne<>(List.of(a, b), x);
        // The replaced parent a drops out, and the result lists the kept parent b before the new
        // parent y.
        many.replaceParents(List.of(a), List.of(y));
        assertEquals(List.<Cell<Integer>>of(b, y), many.getParents());
        // b is still a parent, so changing it dirties the child x.
        b.setValue(7);
        assertTrue(x.isDirty());
    }
}
