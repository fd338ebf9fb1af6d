/*
 * Quad-tree node that keeps splitting until its width fits a fixed bucket length, and hands that
 * limit to each child it creates.
 */
package veldeLia;

public class BucketLengthQTNode extends QuadTreeNode{
	
	public BucketLengthQTNode(double x, double y, double boundswidth, double boundsheight, double maxBucketLength) {
		super(x, y, boundswidth, boundsheight);
		this.maxBucketLength=maxBucketLength;
	}
	
	public final double maxBucketLength;
	
	@Override
	public QuadTreeNode instantiateChild(double x, double y, double width, double height) {
		return new BucketLengthQTNode(x, y, width, height, maxBucketLength);
	}
	
	@Override
	public boolean subdivideCondition(){
		// A node wider than the limit counts as subdivided, so points pass down until width fits;
		// with limit 3, width 8 passes to 4, then 2.
		return super.subdivideCondition() || this.width > maxBucketLength;
	}
	
}
