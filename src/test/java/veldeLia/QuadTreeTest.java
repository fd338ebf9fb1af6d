/*
 * Checks the quad tree node kinds. PtCountQTNode splits full nodes, and trees grow a new root when
 * a point falls outside them. Leaves are queried by circle and rectangle, HardeningBLQTNode leaves
 * harden and soften, and LinkedBLQTNode leaves link to their neighbours. Nodes are compared as
 * "minX,minY width" strings, sorted so the order in which leaves come back does not matter.
 */
package veldeLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import structures.directions.DirectionSquare;
import structures.geometry.Point2D;
import structures.geometry.Rectangle2D;

class QuadTreeTest {

	private static String box(QuadTreeNode n) {
		return n.minX + "," + n.minY + " " + n.width;
	}

	private static List<String> boxes(List<QuadTreeNode> nodes) {
		return nodes.stream().map(QuadTreeTest::box).sorted().toList();
	}

	private static PtCountQTNode sampleTree() {
		// A 100 by 100 tree that holds at most 2 points per leaf.
		PtCountQTNode tree = new PtCountQTNode(0, 0, 100, 100, 2);
		double[][] pts = {{10, 10}, {80, 20}, {20, 80}, {70, 70}, {15, 12}, {12, 15}, {90, 90}};
		for (double[] p : pts) {
			tree.insert(new QuadTreePt<>(p[0], p[1], "v"));
		}
		return tree;
	}

	@Test
	void aPointCountTreeSplitsFullNodesAndPushesTheirPointsDown() {
		PtCountQTNode tree = sampleTree();
		assertTrue(tree.pts.isEmpty());
		// The bottom-left quarter gets three points, more than 2, so it splits to 25 and then to
		// 12.5 before they part. Only quarters that received a point appear as leaves. That gives
		// 9 nodes in all: the root, the 50 and 25 nodes, three 12.5 leaves and three 50 leaves.
		assertEquals(List.of("0.0,0.0 12.5", "0.0,12.5 12.5", "0.0,50.0 50.0", "12.5,0.0 12.5", "50.0,0.0 50.0", "50.0,50.0 50.0"),
				boxes(tree.allLeaves()));
		QuadTreeNode leaf = tree.subLeaf(new QuadTreePt<>(12, 15));
		assertEquals("0.0,12.5 12.5", box(leaf));
		assertEquals(12, leaf.pts.get(0).x);
		// (70,70) and (90,90) share a leaf at exactly the limit of 2, so that leaf does not split.
		assertEquals(2, tree.subLeaf(new QuadTreePt<>(90, 90)).pts.size());
		assertEquals(9, tree.all().size());

		// points in one place stay together in one leaf, past the bucket limit
		for (int i = 0; i < 3; i++) {
			tree.insert(new QuadTreePt<>(30, 30, i));
		}
		assertEquals(3, tree.subLeaf(new QuadTreePt<>(30, 30)).pts.size());
	}

	@Test
	void treesGrowUpwardWhenAPointLandsOutside() {
		PtCountQTNode tree = sampleTree();
		tree.insert(new QuadTreePt<>(150, 50, "out"));
		// (150,50) lies outside, so a new root of width 200 is made with the old tree as its
		// bottom-left child.
		assertEquals("0.0,0.0 200.0", box(tree.root()));
		assertSame(tree, tree.root().bl);
		assertEquals("100.0,0.0 100.0", box(tree.root().subLeaf(new QuadTreePt<>(150, 50))));

		BucketLengthQTNode bucket = new BucketLengthQTNode(0, 0, 64, 64, 16);
		bucket.insert(new QuadTreePt<>(5, 5, 1));
		bucket.insert(new QuadTreePt<>(-10, 5, 2));
		// (-10,5) lies to the left, so the root grows leftward to span -64 to 64. Each point then
		// sits in a 16-wide leaf.
		assertEquals("-64.0,0.0 128.0", box(bucket.root()));
		assertEquals(List.of("-16.0,0.0 16.0", "0.0,0.0 16.0"), boxes(bucket.root().allLeaves()));
	}

	@Test
	void queriesFindTheLeavesByCircleAndRectangle() {
		PtCountQTNode tree = sampleTree();
		// the circle reaches into the leaf above only across its bottom edge, far from its corners
		assertEquals(List.of("0.0,0.0 12.5", "0.0,12.5 12.5"), boxes(tree.intersectedBy(new QuadTreePt<>(6, 14), 3)));
		// A radius of 5 around (10,10) reaches x 15 and y 15, so it touches all three small leaves
		// that exist.
		assertEquals(List.of("0.0,0.0 12.5", "0.0,12.5 12.5", "12.5,0.0 12.5"), boxes(tree.intersectedByFast(new QuadTreePt<>(10, 10), 5)));
		assertEquals(List.of("50.0,50.0 50.0"), boxes(tree.intersectedBy(new Rectangle2D(60, 60, 30, 30))));
		assertEquals(List.of("0.0,0.0 12.5"), boxes(tree.containedBy(new Rectangle2D(1, 1, 2, 2))));
		assertEquals(List.of("0.0,0.0 12.5"), boxes(tree.containedByFast(new QuadTreePt<>(5, 5), 2)));
		assertEquals(List.of("0.0,50.0 50.0", "50.0,0.0 50.0", "50.0,50.0 50.0"), boxes(tree.containedBy(new QuadTreePt<>(25, 25), 40)));
	}

	@Test
	void hardeningLeavesHardenPastTheThresholdAndSoftenOnDecrement() {
		HardeningBLQTNode tree = new HardeningBLQTNode(0, 0, 64, 64, 16, 1.0, 0.4);
		tree.insert(new QuadTreePt<>(5, 5));
		tree.insert(new QuadTreePt<>(6, 6));
		HardeningBLQTNode leaf = (HardeningBLQTNode) tree.subLeaf(new QuadTreePt<>(5, 5));
		assertFalse(leaf.hard());
		// Two points give a hardness of 0.8, still short of hard.
		assertEquals(0.8, leaf.hardness(), 1e-9);
		assertFalse(tree.inHardSpace(new QuadTreePt<>(7, 7)));

		tree.insert(new QuadTreePt<>(7, 7));
		assertTrue(leaf.hard());
		// The third point makes the leaf hard, and its hardness then reads 1.
		assertEquals(1, leaf.hardness());
		assertTrue(tree.inHardSpace(new QuadTreePt<>(7, 7)));
		// (30,5) is 14 from the leaf's right edge at x 16, so the leaf is within 30; the plain and
		// fast searches must agree.
		assertSame(leaf, tree.nearestHardSpaceWithin(new QuadTreePt<>(30, 5), 30));
		assertSame(leaf, tree.nearestHardSpaceWithinFast(new QuadTreePt<>(30, 5), 30));
		// Nothing hard lies within 5 of (60,60).
		assertNull(tree.nearestHardSpaceWithin(new QuadTreePt<>(60, 60), 5));
		assertTrue(tree.anyHardSpaceWithin(new QuadTreePt<>(30, 5), 30));
		assertTrue(tree.anyHardSpaceWithinFast(new QuadTreePt<>(30, 5), 30));
		assertFalse(tree.anyHardSpaceWithin(new QuadTreePt<>(60, 60), 5));

		leaf.decrement();
		// A single decrement is enough to take the leaf below hard.
		assertFalse(leaf.hard());
		leaf.decrement();
		leaf.decrement();
		leaf.decrement();
		assertEquals(0, leaf.confidence);
	}

	@Test
	void aLinkedTreeCreatesTheNodeOneBucketAwayAndLinksItsLeaves() {
		LinkedBLQTNode<String> tree = new LinkedBLQTNode<>(0, 0, 64, 64, 16);
		tree.insert(new QuadTreePt<>(8, 8, "a"));
		LinkedBLQTNode<String> leaf = (LinkedBLQTNode<String>) tree.subLeaf(new QuadTreePt<>(8, 8));
		// A lone leaf has no linked neighbours yet.
		assertEquals(0, leaf.neighborInfo.bulk());

		// The new node lies one bucket, 16 units, to the right and holds "b".
		LinkedBLQTNode right = leaf.createAdjacent(DirectionSquare.r, "b");
		assertEquals("16.0,0.0 16.0", box(right));
		assertEquals("b", right.pts.get(0).value);
		tree.insert(new QuadTreePt<>(8, 24, "c"));
		tree.insert(new QuadTreePt<>(24, 24, "d"));
		LinkedBLQTNode top = tree.nodeAt(new Point2D(8, 24)), topRight = tree.nodeAt(new Point2D(24, 24));
		assertSame(right.neighborInfo, leaf.neighborInfo.r);
		assertSame(top.neighborInfo, leaf.neighborInfo.t);
		assertSame(topRight.neighborInfo, leaf.neighborInfo.tr);
		assertSame(leaf.neighborInfo, topRight.neighborInfo.bl);
		assertSame(right.neighborInfo, top.neighborInfo.br);
		for (LinkedBLQTNode n : List.of(leaf, right, top, topRight)) {
			// In the 2 by 2 block, each leaf links to the other three.
			assertEquals(3, n.neighborInfo.bulk());
		}

		LinkedBLQTNode outside = leaf.createAdjacent(DirectionSquare.bl, "e");
		// Going bottom-left from the leaf at (0,0) leaves the tree, so the root grows and the new
		// node sits at -16,-16 under the same root.
		assertEquals("-16.0,-16.0 16.0", box(outside));
		assertSame(outside.root(), tree.root());
		assertSame(leaf.neighborInfo, outside.neighborInfo.tr);
		// Nodes made while the tree grows must be linked nodes too.
		tree.root().all().forEach(n -> assertInstanceOf(LinkedBLQTNode.class, n));
	}
}
