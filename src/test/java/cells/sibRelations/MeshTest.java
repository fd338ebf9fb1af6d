/*
 * Covers four sibling structures: a mesh of explicit edges, a tight mesh that links each cell to
 * every other, a shaped mesh whose edges are keyed by direction, and a pair of exactly two cells.
 * For each, it checks siblings, walks by distance and removal of edges or cells.
 */
package cells.sibRelations;

import static cells.CellValues.cells;
import static cells.CellValues.hops;
import static cells.CellValues.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cells.baseCells.Cell;
import cells.sibRelations.directional.ShapedMesh;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import structures.directions.DirectionSquare;

class MeshTest {

    @Test
    void meshWalksItsEdges() {
        List<Cell<Integer>> c = cells(10, 11, 12, 13, 14);
        Mesh<Integer> mesh = new Mesh<>();
        mesh.addEdge(c.get(0), c.get(1));
        mesh.addEdge(c.get(1), c.get(2));
        mesh.addEdge(c.get(0), c.get(2));
        mesh.addEdge(c.get(2), c.get(3));
        // The one-way edge lets 13 reach 14 but gives 14 no edge out, so a spread from 14 yields
        // no hops.
        mesh.addEdgeOneWay(c.get(3), c.get(4));

        assertEquals(List.of(11, 12), values(mesh.getSiblings(c.get(0))));
        assertEquals(List.of(11, 12), values(mesh.adjacent(c.get(0))));
        // 11 and 12 are both one hop from 10, so only 13 lies exactly two hops away.
        assertEquals(List.of(13), values(mesh.outline(c.get(0), 2)));
        // The spread follows the one-way edge to 14 as a third hop.
        assertEquals(List.of(List.of(11, 12), List.of(13), List.of(14)), hops(mesh.spread(c.get(0))));
        assertEquals(List.of(), hops(mesh.spread(c.get(4))));

        StringBuilder sb = new StringBuilder();
        mesh.betweenEach((a, b) -> sb.append(a.getValue()).append('-').append(b.getValue()).append(' '));
        mesh.betweenEachAdjacent((a, n, sibs) -> sb.append(a.getValue()).append(':').append(values(sibs)).append(' '));
        // Each edge prints once, and 14 has no adjacency entry because its only edge points into
        // it.
        assertEquals("10-11 10-12 11-12 12-13 13-14 10:[11, 12] 11:[10, 12] 12:[10, 11, 13] 13:[12, 14] ", sb.toString());

        // An edge can be removed from either end, and removal clears it on both cells.
        assertTrue(mesh.removeEdge(c.get(2), c.get(1)));
        assertEquals(List.of(10, 13), values(mesh.getSiblings(c.get(2))));
        assertEquals(List.of(10), values(mesh.getSiblings(c.get(1))));
    }

    @Test
    void aTightMeshLinksEachCellToEveryOther() {
        List<Cell<Integer>> c = cells(1, 2, 3);
        TightMesh<Integer> mesh = new TightMesh<>();
        // With no old cells, all three are added and linked pairwise.
        mesh.replaceSiblings(null, c);
        assertEquals(List.of(2, 3), values(mesh.getSiblings(c.get(0))));
        // With no new cells, cell 2 is taken out, so 1 keeps only 3.
        mesh.replaceSiblings(List.of(c.get(1)), null);
        assertEquals(List.of(3), values(mesh.getSiblings(c.get(0))));
    }

    @Test
    void aShapedMeshKeysItsEdgesByDirection() {
        List<Cell<Integer>> c = cells(1, 2, 3);
        ShapedMesh<Integer, DirectionSquare> mesh = new ShapedMesh<>();
        mesh.addEdge(c.get(0), c.get(1), DirectionSquare.r);
        mesh.addEdge(c.get(1), c.get(2), DirectionSquare.t);
        // An edge from cell 1 to cell 2 going r is found from cell 2 going l, its opposite.
        assertSame(c.get(0), mesh.adjacent(c.get(1), DirectionSquare.l));
        assertSame(c.get(1), mesh.adjacent(c.get(2), DirectionSquare.b));
        // Cell 2 holds an edge toward t, to 3, and one toward l, to 1.
        assertEquals(Set.of(DirectionSquare.t, DirectionSquare.l), mesh.getSiblings(c.get(1)).keySet());
        assertEquals(List.of(List.of(2), List.of(3)), hops(mesh.spread(c.get(0))));

        // Removing with the ends swapped still clears the edge in both directions.
        mesh.removeEdge(c.get(1), c.get(0));
        assertNull(mesh.adjacent(c.get(0), DirectionSquare.r));
        assertNull(mesh.adjacent(c.get(1), DirectionSquare.l));
    }

    @Test
    void aPairHoldsTwoCells() {
        List<Cell<Integer>> c = cells(1, 2, 3);
        Pair<Integer> pair = new Pair<>();
        pair.replaceSiblings(null, c.subList(0, 2));
        assertEquals(List.of(1, 2), values(pair.getSiblings()));
        assertTrue(c.get(0).getSiblingRelationships().contains(pair));
        // A pair needs two cells, so adding a list of one throws.
        assertThrows(IllegalArgumentException.class, () -> pair.replaceSiblings(null, List.of(c.get(2))));

        // The new cell takes the place of the replaced one, so the pair reads 3, 2, and cell 1
        // loses its sibling relationship.
        pair.replaceSiblings(List.of(c.get(0)), List.of(c.get(2)));
        assertEquals(List.of(3, 2), values(pair.getSiblings()));
        assertTrue(c.get(0).getSiblingRelationships().isEmpty());
    }
}
