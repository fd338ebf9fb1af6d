/*
 * Points feed a per-leaf confidence and a weighted position instead of being stored, and a leaf
 * becomes hard once its confidence passes the threshold. Callers then ask whether, or which, hard
 * leaves lie near a point, using either a circle search or a faster square-box search over the
 * whole tree from its root.
 */
package veldeLia;

import java.util.LinkedList;

public class HardeningBLQTNode extends BucketLengthQTNode {
	private final double c1;
	
	public double confidenceThresh=0;
	public double confidence=0;
	public double confidenceStep;
	private double wx;
	private double wy;

	public HardeningBLQTNode(double x, double y, double boundswidth, double boundsheight, double bucketLength,
			double confidenceThresh, double confidenceStep) {
		super(x, y, boundswidth, boundsheight, bucketLength);
		// The weighted position starts at the node centre and drifts towards added points.
		wx=center.x;
		wy=center.y;	   
		
		this.confidenceThresh = confidenceThresh;
		this.confidenceStep = confidenceStep;
		// Cached divisor for the weighted-position update.
		this.c1=this.confidenceStep+1;
	}
	@Override
	public QuadTreeNode instantiateChild(double x, double y, double width, double height) {
		return new HardeningBLQTNode(x, y, width, height, this.maxBucketLength, this.confidenceThresh,this.confidenceStep);
	}
	
	/** points are not stored; they only raise the confidence and pull the weighted position towards them */
	@Override
	public void addPt(QuadTreePt pt) {
		confidence+=confidenceStep;
		
		// The old position keeps weight 1 however many points came before; with step 1, wx 0 and a
		// point at 10, wx becomes 5.
		wx=(wx + pt.x*confidenceStep ) / c1;
		
		wy=(wy + pt.y *confidenceStep ) / c1;
	
	}
	
	/**
	 * Confidence is clamped so repeated decrements never take it below zero.
	 */
	public void decrement() {
		confidence-=this.confidenceStep;
		if(confidence<0) {
			confidence=0;
		}
	}
	
	public boolean inHardSpace(QuadTreePt pt) {
		QuadTreeNode root = root();
		// Every node of this tree is built through instantiateChild, so the leaf can be cast to
		// this type.
		HardeningBLQTNode leaf = (HardeningBLQTNode) root.subLeaf(pt);
		return leaf.hard();
	}
	
	public QuadTreeNode nearestHardSpaceWithin(QuadTreePt pt, double maxDistance) {
		LinkedList<QuadTreeNode > leaves = intersectedBy(pt, maxDistance);
		
		// The cutoff allows half a bucket beyond maxDistance, and distance is measured to each
		// leaf's weighted position; null if no hard leaf falls inside.
		double d = maxDistance+maxBucketLength/2;
		HardeningBLQTNode closeHardSpace = null;
		
		for(QuadTreeNode l : leaves) {
			HardeningBLQTNode h = (HardeningBLQTNode) l;
			double d0 = pt.distance(h.wx, h.wy);
			
			if(h.hard() && d0<d) {
				d=d0;
				closeHardSpace = h;
			}
		}
		
		return closeHardSpace;
	}
	
	public QuadTreeNode nearestHardSpaceWithinFast(QuadTreePt pt, double maxDistance) {
		LinkedList<QuadTreeNode > leaves = intersectedByFast(pt, maxDistance);
		
		double d = maxDistance+maxBucketLength/2;
		HardeningBLQTNode closeHardSpace = null;
		
		for(QuadTreeNode l : leaves) {
			HardeningBLQTNode h = (HardeningBLQTNode) l;
			double d0 = pt.distance(h.wx, h.wy);
			
			if(h.hard() && d0<d) {
				d=d0;
				closeHardSpace = h;
			}
		}
		
		return closeHardSpace;
	}
	public boolean anyHardSpaceWithin(QuadTreePt pt, double maxDistance) {
		// The point's own leaf is checked first; subLeaf climbs, and if needed grows the tree,
		// when the point lies outside this node.
		if(((HardeningBLQTNode)subLeaf(pt)).hard()){
			return true;
		}
		LinkedList<QuadTreeNode > leaves = intersectedBy(pt, maxDistance);
		
		for(QuadTreeNode l : leaves) {
			HardeningBLQTNode h = (HardeningBLQTNode) l;
			if(h.hard()) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean anyHardSpaceWithinFast(QuadTreePt pt, double maxDistance) {
		if(((HardeningBLQTNode)subLeaf(pt)).hard()){
			return true;
		}
		LinkedList<QuadTreeNode > leaves = intersectedByFast(pt, maxDistance);
		
		for(QuadTreeNode l : leaves) {
			HardeningBLQTNode h = (HardeningBLQTNode) l;
			if(h.hard()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	
	public boolean hard() {
		return confidence>this.confidenceThresh;
	}
	public double hardness() {
		if(confidence>this.confidenceThresh) {
			return 1;
		}
		// With threshold 4 and confidence 2 this gives 0.5; zero confidence returns 0 directly,
		// avoiding 0/0 when the threshold is 0.
		return confidence==0 ? 0 : confidence/this.confidenceThresh;
	}
	
}
