/*
 * Checks the sibling walks of array and linked lines and of both circle types, and the cycling of
 * a linked line. The walks helper writes four walks into one string, split by bars: each
 * neighbouring pair, each cell with its adjacent cells, each cell with the cells exactly two hops
 * away, and each cell with every hop up to two. One string comparison therefore covers all four
 * walks.
 */
package cells.sibRelations;

import static cells.CellValues.cell;
import static cells.CellValues.cells;
import static cells.CellValues.hops;
import static cells.CellValues.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cells.baseCells.Cell;
import cells.pcRelations.NToOne;
import cells.pcRelations.OneToOne;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LinesTest {

    private static String walks(IHoppedTypedSiblingRelationship<Integer> rel) {
        StringBuilder sb = new StringBuilder();
        rel.betweenEach((a, b) -> sb.append(a.getValue()).append('-').append(b.getValue()).append(' '));
        sb.append('|');
        rel.betweenEachAdjacent((c, n, sibs) -> sb.append(' ').append(c.getValue()).append(':').append(values(sibs)));
        sb.append(" |");
        // Each entry gives the cell, the hop count and the cells at exactly that distance, so on a
        // line of four, cell 0 lists only 2.
        rel.betweenEachOutline(2, (c, n, sibs) -> sb.append(' ').append(c.getValue()).append(':').append(n).append(values(sibs)));
        sb.append(" |");
        rel.betweenEachSpread(2, (c, n, sibs) -> sb.append(' ').append(c.getValue()).append(':').append(n).append(values(sibs)));
        return sb.toString();
    }

    @Test
    void linesWalkHopByHopToBothEnds() {
        for (List<Cell<Integer>> line : List.of(new ArrayLine<>(cells(0, 1, 2, 3)).getSiblings(), new LinkedLine<>(cells(0, 1, 2, 3)).getSiblings())) {
            ILinearSiblingRelationship<Integer> rel = (ILinearSiblingRelationship<Integer>) line.get(0).getSiblingRelationships().iterator().next();
            assertEquals(List.of(1), values(rel.adjacent(line.get(0))));
            assertEquals(List.of(0, 2), values(rel.adjacent(line.get(1))));
            // Spreading from the last cell gives one cell per hop, nearest first: 2, then 1, then
            // 0.
            assertEquals(List.of(List.of(2), List.of(1), List.of(0)), hops(rel.spread(line.get(3))));
            // From cell 1, hop one holds both neighbours, left first; hop two holds only 3,
            // because the left end has already been reached.
            assertEquals(List.of(List.of(0, 2), List.of(3)), hops(rel.spread(line.get(1))));
            assertEquals("0-1 1-2 2-3 | 0:[1] 1:[0, 2] 2:[1, 3] 3:[2] | 0:2[2] 1:2[3] 2:2[0] 3:2[1]"
                    + " | 0:1[1] 0:2[2] 1:1[0, 2] 1:2[3] 2:1[1, 3] 2:2[0] 3:1[2] 3:2[1]", walks(rel));
            // No cell lies three hops from cell 1 in a line of four, so the outline is empty.
            assertEquals(List.of(), values(rel.outline(line.get(1), 3)));
        }
        // For one cell, the adjacent walk gives an empty list, the outline walk reports hop 0 with
        // no cells, and the pair and spread walks write nothing.
        for (ILinearSiblingRelationship<Integer> one : List.<ILinearSiblingRelationship<Integer>>of(new ArrayLine<>(cells(5)), new LinkedLine<>(cells(5))))
            assertEquals("| 5:[] | 5:0[] |", walks(one));
    }

    @Test
    void circlesWrapAround() {
        for (ILinearSiblingRelationship<Integer> rel : List.<ILinearSiblingRelationship<Integer>>of(new Circle<>(), new CircularArray<>())) {
            List<Cell<Integer>> ring = cells(0, 1, 2, 3, 4);
            // Both circles are made empty and take their cells through replaceSiblings with no old
            // cells.
            rel.replaceSiblings(null, ring);
            // Cell 0 wraps round to 4, which is listed before its right neighbour 1.
            assertEquals(List.of(4, 1), values(rel.adjacent(ring.get(0))));
            // In a ring of five, hop one from cell 4 gives 3 and 0, and hop two gives 2 and 1,
            // which covers every cell.
            assertEquals(List.of(List.of(3, 0), List.of(2, 1)), hops(rel.spread(ring.get(4))));
            assertEquals("0-4 0-1 1-2 2-3 3-4 | 0:[4, 1] 1:[0, 2] 2:[1, 3] 3:[2, 4] 4:[3, 0]"
                    + " | 0:2[3, 2] 1:2[4, 3] 2:2[0, 4] 3:2[1, 0] 4:2[2, 1]"
                    + " | 0:1[4, 1] 0:2[3, 2] 1:1[0, 2] 1:2[4, 3] 2:1[1, 3] 2:2[0, 4] 3:1[2, 4] 3:2[1, 0] 4:1[3, 0] 4:2[2, 1]", walks(rel));
            List<Cell<Integer>> even = cells(0, 1, 2, 3);
            rel.replaceSiblings(ring, even);
            // In a ring of four, both ways round meet at the opposite cell, so hop two holds 2
            // only once.
            assertEquals(List.of(List.of(3, 1), List.of(2)), hops(rel.spread(even.get(0))));
        }
    }

    @Test
    void aLinkedLineCyclesItsCellsToTheOtherEnd() {
        List<Cell<Integer>> cs = cells(0, 1, 2, 3);
        LinkedLine<Integer> line = new LinkedLine<>(cs);
        // cycleLeft moves the first cell to the far end.
        line.cycleLeft();
        assertEquals(List.of(1, 2, 3, 0), values(line.getSiblings()));
        line.cycleRight();
        line.cycleRight();
        assertEquals(List.of(3, 0, 1, 2), values(new ArrayList<>(line.getSiblings())));
    }

    @Test
    void cyclingMovesTheChildRelationshipsOfTheCycledCell() {
        List<Cell<Integer>> cs = cells(0, 1, 2, 3, 4);
        LinkedLine<Integer> line = new LinkedLine<>(cs);
        NToOne<Integer, Integer> three = new NToOne<>(List.of(cs.get(2), cs.get(3), cs.get(4)), cell(9));
        // A right cycle moves cell 4 to the front, and the relationship's parents then read 4, 0,
        // 1.
        line.cycleRight();
        assertEquals(List.of(4, 0, 1), values(three.getParents()));

        // Cell 4 now has a second child relationship; after cycling back, the three parents read
        // 2, 3, 4 again.
        new OneToOne<>(cs.get(4), cell(8));
        line.cycleLeft();
        assertEquals(List.of(2, 3, 4), values(three.getParents()));
    }
}
