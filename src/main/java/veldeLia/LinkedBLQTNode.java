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
				LinkedBLQTNode n = nodeAt(dir.add(center, maxBucketLength));
				if(n != null && n != this) { //a neighbour that is not there yet is not linked
					neighborInfo.connect(dir, n.neighborInfo);
				}
			}
		}
	}
	
	public MarchingSquare neighborInfo = null;
	
	@Override
	public QuadTreeNode instantiateChild(double x, double y, double width, double height) {
		return new LinkedBLQTNode<T>(x, y, width, height, maxBucketLength);
	}
	
	
	
	
	
	
	public LinkedBLQTNode nodeAt(Point2D pt) {
		QuadTreeNode root = root();
		return (LinkedBLQTNode) (root.leavesIntersecting(new QuadTreePt(pt,null), this.maxBucketLength/2).peekFirst());
	}
	
	
	
	
	public LinkedBLQTNode createAdjacent(DirectionSquare dir, T value) {
		


		QuadTreePt<T> pt = new QuadTreePt<>(dir.add(center, maxBucketLength), value);
		insert(pt);
		LinkedBLQTNode n = (LinkedBLQTNode) subLeaf(pt);
		
		return n;

	}
	
}
