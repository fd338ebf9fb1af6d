package veldeLia;

public class PtCountQTNode extends QuadTreeNode {

	public PtCountQTNode(double x, double y, double boundswidth, double boundsheight, int maxPtsPerBucket) {
		super(x, y, boundswidth, boundsheight);
		this.maxPtCnt=maxPtsPerBucket;
		this.ogMaxPtCnt=maxPtsPerBucket;
	}
	
	public int maxPtCnt; 
	
	public int ogMaxPtCnt; 
	
	@Override
	public QuadTreeNode instantiateChild(double x, double y, double width, double height) {
		return new PtCountQTNode(x, y, width, height, this.ogMaxPtCnt);
	}
	
	//subdivides if pt count is full, unless all its points stand in one place and no split could part them
	@Override
	public boolean subdivideCondition(){
		// E.g. with ogMaxPtCnt 4, a fifth point splits the node unless all five share one
		// position.
		return super.subdivideCondition() || this.maxPtCnt!=this.ogMaxPtCnt
				|| this.pts.size()>this.maxPtCnt && this.pts.stream().anyMatch(p -> p.x!=pts.get(0).x || p.y!=pts.get(0).y);
	}
	
	@Override
	public QuadTreeNode instantiateParent(double x, double y, double width, double height) {
		PtCountQTNode p = (PtCountQTNode) super.instantiateParent(x, y, width, height);
		p.maxPtCnt=0;
		return p;
	}
	@Override
	protected QuadTreeNode subdivide(QuadTreePt pt) {
		//clear ptcount
		this.maxPtCnt=0;
		return super.subdivide(pt);
	}

}
