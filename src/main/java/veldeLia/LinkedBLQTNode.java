package veldeLia;

import caldeRio.MarchingSquare;

import structures.directions.DirectionSquare;
import structures.geometry.Point2D;

public class LinkedBLQTNode<T> extends BucketLengthQTNode {
	

	public LinkedBLQTNode(double x, double y, double boundswidth, double boundsheight, double maxBucketLength) {
		super(x, y, boundswidth, boundsheight, maxBucketLength);
		if(neighborInfo==null) {
			neighborInfo = new MarchingSquare<>(null);
		}
	}
	
	/** a new leaf is linked once it is attached to the tree; a neighbour that comes later links itself to it */
	@Override
	protected QuadTreeNode subdivide(QuadTreePt pt) {
		LinkedBLQTNode node = (LinkedBLQTNode) super.subdivide(pt);
		// Only a leaf, no wider than maxBucketLength, gets links. A wider child will be split
		// further.
		if(!node.subdivideCondition()) {
			// link this square to the squares of the neighbouring nodes in every direction
			for(DirectionSquare dir : DirectionSquare.values()) {
				LinkedBLQTNode n = node.nodeAt(dir.add(node.center, maxBucketLength));
				if(n != null && n != node) { //a neighbour that is not there yet is not linked
					node.neighborInfo.connect(dir, n.neighborInfo);
				}
			}
		}
		return node;
	}
	
	public MarchingSquare neighborInfo = null;
	
	@Override
	public QuadTreeNode instantiateChild(double x, double y, double width, double height) {
		return new LinkedBLQTNode<T>(x, y, width, height, maxBucketLength);
	}
	
	
	
	
	
	
	public LinkedBLQTNode nodeAt(Point2D pt) {
		QuadTreeNode root = root();
		// Radius 0 gives the leaves reaching the point; the first found is used, and null comes
		// back when none does. Unlike subLeaf, this never grows the tree.
		return (LinkedBLQTNode) (root.leavesIntersecting(new QuadTreePt(pt,null), 0).peekFirst()); //the leaf at the point itself
	}
	
	
	
	
	public LinkedBLQTNode createAdjacent(DirectionSquare dir, T value) {
		


		// Inserting may grow the tree and create the neighbouring leaf, which links itself when
		// subdivide creates it. The value is stored in that leaf.
		QuadTreePt<T> pt = new QuadTreePt<>(dir.add(center, maxBucketLength), value);
		insert(pt);
		return (LinkedBLQTNode) subLeaf(pt);

	}
	
}
