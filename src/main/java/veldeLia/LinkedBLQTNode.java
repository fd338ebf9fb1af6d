package veldeLia;

import caldeRio.MarchingSquare;

import structures.directions.DirectionSquare;
import structures.geometry.Point2D;

public class LinkedBLQTNode<T> extends BucketLengthQTNode {
	

	public LinkedBLQTNode(double x, double y, double boundswidth, double boundsheight, double maxBucketLength) {
		super(x, y, boundswidth, boundsheight, maxBucketLength);
		if(neighborInfo==null) {
			neighborInfo = new MarchingSquare<>(null);
			
			// link this square to the squares of the neighbouring nodes in every direction
			for(DirectionSquare dir : DirectionSquare.values()) {
				neighborInfo.connect(dir, nodeAt(dir.add(center, maxBucketLength)).neighborInfo);
			}
		}
	}
	
	public MarchingSquare neighborInfo = null;
	
	
	
	
	
	
	public LinkedBLQTNode nodeAt(Point2D pt) {
		QuadTreeNode root = root();
		return (LinkedBLQTNode) (root.leavesIntersecting(new QuadTreePt(pt,null), this.maxBucketLength/2).getFirst());
	}
	
	
	
	
	public LinkedBLQTNode createAdjacent(DirectionSquare dir, T value) {
		


		LinkedBLQTNode n = (LinkedBLQTNode) subLeaf(new QuadTreePt<>(dir.add(center, maxBucketLength), value));
		
		return n;

	}
	
}
