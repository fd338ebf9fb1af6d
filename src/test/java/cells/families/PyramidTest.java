/*
 * Builds pyramids of cells and checks that each cell above the base has exactly one parent
 * relationship whose parents are the cells at the same index and the next index one layer down.
 * The check is repeated after the layers are rotated left and right.
 */
package cells.families;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cells.baseCells.Cell;
import cells.pcRelations.ITypedParentChildRelationship;

import java.util.List;

import org.junit.jupiter.api.Test;

class PyramidTest {

    /** each cell above the base is the child of the two cells below it */
    private static void assertLinked(Pyramid<Integer> pyramid) {
        // The loop bounds assume that layer L holds 4 - L cells, so indexes i and i + 1 on the
        // layer below are always in range.
        for (int layer = 1; layer < 4; layer++) {
            for (int i = 0; i < 4 - layer; i++) {
                Cell<Integer> cell = pyramid.getCell(layer, i);
                assertEquals(1, cell.getParentRelationships().size());
                ITypedParentChildRelationship<?, Integer> rel = cell.getParentRelationships().iterator().next();
                assertEquals(List.of(pyramid.getCell(layer - 1, i), pyramid.getCell(layer - 1, i + 1)), rel.getParents());
            }
        }
    }

    @Test
    void cyclingRotatesEveryLayerAndKeepsTheLinks() {
        Pyramid<Integer> pyramid = new Pyramid<>(4, 3);
        Cell<Integer> first = pyramid.getCell(0, 0), last = pyramid.getCell(0, 3);
        assertLinked(pyramid);

        pyramid.cycleLeft();
        // cycleLeft moves the first base cell to the last index, 3.
        assertEquals(first, pyramid.getCell(0, 3));
        assertLinked(pyramid);

        // Two right cycles undo the left one and go one step further, so the old last cell comes
        // to index 0 and the old first cell to index 1.
        pyramid.cycleRight();
        pyramid.cycleRight();
        assertEquals(last, pyramid.getCell(0, 0));
        assertEquals(first, pyramid.getCell(0, 1));
        assertLinked(pyramid);
    }

    @Test
    void aPyramidAsHighAsItsBaseIsWideEndsInOneCell() {
        Pyramid<Integer> pyramid = new Pyramid<>(3, 3);
        // With a base three wide, layer 2 holds a single cell whose parents are both cells of
        // layer 1.
        assertEquals(List.of(pyramid.getCell(1, 0), pyramid.getCell(1, 1)),
                pyramid.getCell(2, 0).getParentRelationships().iterator().next().getParents());
    }
}
