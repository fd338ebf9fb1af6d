package veldeLia;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.util.FastMath;

import structures.geometry.Point2D;
import structures.geometry.Rectangle2D;

/**
 * A split creates only the child the point falls into; the other quadrants stay null until a point
 * lands there. Queries start from root(), so any node of the tree can be used to call them.
 */
public abstract class QuadTreeNode extends Rectangle2D{
	public QuadTreeNode(double x, double y, double width, double height){
		super(x, y, width, height);
		center = new Point2D(x+width/2, y+height/2);
	}
	
	
	public QuadTreeNode tl;
	public QuadTreeNode tr;
	public QuadTreeNode bl;
	public QuadTreeNode br;
	/**the children created so far*/
	private final List<QuadTreeNode> corners = new ArrayList<>(4);
	
	protected final Point2D center;
	
	public List<QuadTreePt> pts = new ArrayList<>();
	
	/**the enclosing node, created on demand when a point lands outside this node*/
	public QuadTreeNode parent;
	
	
	protected final static  double sq22 = FastMath.sqrt(2)/2;
	/**
	 * sqBF is about 0.854, between sq22 (0.707) and 1. The Fast queries use it per unit radius as
	 * the half side of a square around the circle.
	 */
	protected final static double sqBF = FastMath.sqrt(2)/4 + 0.5;


	private QuadTreePt instantiatePoint(double x, double y, Object value) {
		return instantiatePoint(new Point2D(x, y),value);
	}
	
	private QuadTreePt instantiatePoint(double x, double y) {
		return instantiatePoint(new Point2D(x, y),null);
	}
	
	protected QuadTreePt instantiatePoint(Point2D pt, Object value) {
		return new QuadTreePt<>(pt, value);
	}
	
	public abstract QuadTreeNode instantiateChild(double x, double y, double width, double height);

	
	public void insert(QuadTreePt pt) {
		

		// Always starts at the root, and subLeaf may first grow the tree upwards, so the root can
		// change with each insert.
		QuadTreeNode root = root();
		QuadTreeNode containing = root.subLeaf(pt);
		containing.insertInternal(pt);
	} 

	public void insertInternal(QuadTreePt pt) {
		// A split node passes the point down, creating the child for its quadrant if that quadrant
		// is still empty.
		if(subdivideCondition()) {
			QuadTreeNode c = child(pt);
			if(c==null) {
				c=subdivide(pt);
			}
			c.insertInternal(pt);
		} else {
			
			//contains was checked in outer insert
			addPt(pt);
			
			// Adding may have met the split condition, e.g. a full point count. subdivide then
			// moves this node's points into children.
			if(subdivideCondition()) {
				subdivide(pt);
			}
			
		}       
	} 
	  
	/** add the pt to the object's points **/
	public void addPt(QuadTreePt pt) {   
		this.pts.add(pt);
	} 
	
	/**
	 * 
	 * @return true if this node is or should be subdivided; if true, subdivide(pt) will be called 
	 */
	public boolean subdivideCondition() {
		return !this.corners.isEmpty();
	}
	
	/** 
	 * 
	 * @return the newly created child 
	 */
	protected QuadTreeNode subdivide(QuadTreePt pt) {  
		// Points on the centre lines go to the left or lower quadrant. child() uses the same
		// strict tests and must stay in step.
		boolean h = pt.x > center.x;
		boolean v = pt.y > center.y;
		
		QuadTreeNode node=null;
		if(h && v) {
			node=this.tr = instantiateChild(center.x, center.y, this.width/2, this.height/2);
		} else if(h && !v) {
			node=this.br = instantiateChild(center.x, this.minY, this.width/2, this.height/2);
		} else if(!h && v) {
			node=this.tl = instantiateChild(this.minX, center.y, this.width/2, this.height/2);
		} else { //!h && !v
			node=this.bl = instantiateChild(this.minX, this.minY, this.width/2, this.height/2);
		}
		// Recorded in corners before the points are re-inserted, so subdivideCondition already
		// sees this node as split and they go down.
		this.corners.add(node);
		node.parent = this;
		
		if(!pts.isEmpty()) {
			subdivideRemainingPts();
		}
		
		return node;
	}
	
	private void subdivideRemainingPts() {
		while(!pts.isEmpty()) { //a re-inserted point may push the remaining ones down itself
			// Taking from the end avoids shifting the list.
			QuadTreePt oldpt = pts.remove(pts.size()-1);
			insert(oldpt);
		}
	}
	
	public QuadTreeNode child(QuadTreePt pt){
		boolean h = pt.x > center.x;
		boolean v = pt.y > center.y;
		
		if(h && v) {
			return this.tr;
		} else if(h && !v) {
			return this.br;
		} else if(!h && v) {
			return this.tl;
		} else { //!h && !v
			return this.bl;
		}
	}
	
	public QuadTreeNode sub1(QuadTreePt pt) {
		if(!subdivideCondition()) {
			return this;
		}
		return child(pt);
	}
	
	/**
	 * 
	 * @param qtPt
	 * @return the deepest existing node containing the point, growing the tree upwards if needed
	 */
	public QuadTreeNode subLeaf(QuadTreePt qtPt ) {
		if(!this.contains(qtPt)) { 
			if(this.parent==null) {
				// The parent extends right or up when the point lies beyond minX or minY,
				// otherwise left or down. If one doubling is not enough, the recursive call
				// doubles again. E.g. node (0,0,10,10) and point (-5,3) give parent (-10,0,20,20)
				// with this node as br.
				boolean h = qtPt.x > minX;
				boolean v = qtPt.y > minY;
				
		    	//the parent is twice the size of this node and extends towards the point
				this.parent = this.instantiateChild(this.minX + (h ? 0 : -this.width),
								this.minY + (v ? 0 : -this.height), this.width*2, this.height*2);
		    	
		    	if(h && v) {
					this.parent.bl=this;
				} else if(h && !v) {
					this.parent.tl=this;
				} else if(!h && v) {
					this.parent.br=this;
				} else { //!h && !v
					this.parent.tr=this;
				}
		    	
				// Registering the child makes the new parent count as split.
				this.parent.corners.add(this);
				
			}
			
	    	return parent.subLeaf(qtPt);

		}
		QuadTreeNode sub=sub1(qtPt);
		// sub is null when the point's quadrant has no child yet, so this node is the deepest
		// existing one.
		if(sub==this || sub==null) {
			return this;
		}
		return sub.subLeaf(qtPt);
		
	}
	
	/**
	 * this instantiates an object with a custom child property but should have width & height double the current node
	 * @return
	 */
	public QuadTreeNode instantiateParent(double x, double y, double width, double height) {
		return instantiateChild(x, y, width, height);
	}
	
	/**
	 * 
	 * @return highest progenitor parent of this node 
	 */
	public QuadTreeNode root() {
		QuadTreeNode root = this;
		while(root.parent!=null) {
			root = root.parent;
		}
		return root;
	}

	/**
	 * @return all leaves below this node
	 * */
	public LinkedList<QuadTreeNode> allLeaves(){
		LinkedList<QuadTreeNode> l = new LinkedList<>();
		allLeaves(l);
		return l;
	}
	
	/**
	 * @param nodes the list the leaves are added to
	 */
	protected void allLeaves(LinkedList<QuadTreeNode> nodes){
		// A node that meets subdivideCondition but has no children yields no leaves.
		if(subdivideCondition()) {
			for(QuadTreeNode c : this.corners) {
				c.allLeaves(nodes);
			}
		} else {
			nodes.add(this);
		}
	}
	/**
	 * @return this node and all nodes below it
	 */
	public LinkedList<QuadTreeNode> all(){
		LinkedList<QuadTreeNode> l = new LinkedList<>();
		all(l);
		return l;
	}
	
	/**
	 * @param nodes the list the nodes are added to
	 */
	public void all(LinkedList<QuadTreeNode> nodes){
		// Children are added before the node itself.
		for(QuadTreeNode c : this.corners) {
			c.all(nodes);
		}
		nodes.add(this);
	}
	
	public LinkedList<QuadTreeNode> intersectedByFast(QuadTreePt pt, double radius) {
		QuadTreeNode root = this.root();
		// E.g. radius 10 gives a square reaching 8.54 on each side of pt. It misses the circle's
		// edge near the axes and takes in some area beyond it along the diagonals.
		Rectangle2D bestfit = new Rectangle2D(pt.x-radius*sqBF, pt.y-radius*sqBF, radius*2*sqBF, radius*2*sqBF);
		return root.leavesIntersecting(bestfit);
	}
	
	
	public LinkedList<QuadTreeNode> intersectedBy(Rectangle2D rect) {
		QuadTreeNode root = this.root();
		return root.leavesIntersecting(rect);
	}
	/**
	 * 
	 * @param pt
	 * @param radius
	 * @return all leaves that are at least partially contained within the circle
	 */
	public LinkedList<QuadTreeNode> intersectedBy(QuadTreePt pt, double radius) {
		QuadTreeNode root = this.root();
		return root.leavesIntersecting(pt, radius);
	}
	
	public LinkedList<QuadTreeNode> containedByFast(Point2D pt, double radius) {
		QuadTreeNode root = this.root();
		Rectangle2D bestfit = new Rectangle2D(pt.x-radius*sqBF, pt.y-radius*sqBF, radius*2*sqBF, radius*2*sqBF);
		return root.leavesContained(bestfit);
	}
	/**
	 * 
	 * @param rect
	 * @return the leaves found by searching the nodes that contain the rectangle
	 */
	public LinkedList<QuadTreeNode> containedBy(Rectangle2D rect) {
		QuadTreeNode root = this.root();
		return root.leavesContained(rect);
	}
	/**
	 * @param pt
	 * @param radius
	 * @return the leaves near the circle whose outer corner is not closer than the radius
	 */
	public LinkedList<QuadTreeNode> containedBy(Point2D pt, double radius) {
		QuadTreeNode root = this.root();
		return root.leavesContained(pt, radius);
	}
	
	protected LinkedList<QuadTreeNode> leavesIntersecting(QuadTreePt pt, double radius) {
		LinkedList<QuadTreeNode> l = new LinkedList<>();
		leavesIntersecting(pt, radius, l);
		
		return l;
	}
	
	protected LinkedList<QuadTreeNode> leavesIntersecting(Rectangle2D rect) {
		LinkedList<QuadTreeNode> l = new LinkedList<>();
		leavesIntersecting(rect, l);
		
		return l;
	}
	
	protected LinkedList<QuadTreeNode> leavesContained(Point2D pt, double radius) {
		LinkedList<QuadTreeNode> l = new LinkedList<>();
		leavesContained(pt, radius, l);
		
		return l;
	}
	
	protected LinkedList<QuadTreeNode> leavesContained(Rectangle2D rect) {
		LinkedList<QuadTreeNode> l = new LinkedList<>();
		leavesContained(rect, l);
		
		return l;
	}
	
	/** internal **/
	protected void leavesIntersecting(QuadTreePt qtPt, double radius, LinkedList<QuadTreeNode> nodes) {
		if(!this.intersects(qtPt.x-radius, qtPt.y-radius, radius*2, radius*2)) {
			return;
		}
		//leaf checks
		if(!subdivideCondition()) {
			//the point of this leaf nearest to the centre of the circle
			QuadTreePt c = this.instantiatePoint(FastMath.max(minX, FastMath.min(qtPt.x, minX + width)),
											FastMath.max(minY, FastMath.min(qtPt.y, minY + height)));
			if(c.distance(qtPt)>radius) {
				return;
			}
			nodes.add(this);
		} else if(!corners.isEmpty()) { //check if tree not populated 
			for(int i=0; i < corners.size(); i++) {
				//run intersection on corners
				corners.get(i).leavesIntersecting(qtPt, radius, nodes);
			}
		}
		
		
	}

	/** internal **/
	protected void leavesIntersecting(Rectangle2D rect, LinkedList<QuadTreeNode> nodes) {
		if(!this.intersects(rect)) {
			return;
		}
		//leaf checks
		if(!subdivideCondition()) {
			nodes.add(this); 
		} else {
			for(QuadTreeNode corner: this.corners) {
				//run intersection on corners
				corner.leavesIntersecting(rect, nodes);
			
			}
		}
		
		
	}
	
	/** internal **/
	protected void leavesContained(Point2D pt, double radius, LinkedList<QuadTreeNode> nodes) {
		if(!this.intersects(pt.x-radius, pt.y-radius, radius*2, radius*2)) {
			return;
		}
		//leaf checks
		if(!subdivideCondition()) {
			// Picks the corner farthest from pt. If even that lies within the radius, the leaf is
			// wholly inside the circle and is left out.
			boolean h = pt.x < center.x;
			boolean v = pt.y < center.y;
			QuadTreePt c = this.instantiatePoint(center.x + (h ? width/2 : -width/2),
											center.y + (v ? height/2 : -height/2)  );
			if(c.distance(pt)<radius) {
				return;
			}
			nodes.add(this);
		} else {
			for(QuadTreeNode corner: this.corners) {
				//run the search on corners
				corner.leavesContained(pt, radius, nodes);
			}
		}
		
		
	}
	/** internal **/
	protected void leavesContained(Rectangle2D rect, LinkedList<QuadTreeNode> nodes) {
		// Only nodes that wholly contain rect are entered, so a rect that crosses a split between
		// children yields no leaves.
		if(!this.contains(rect)) {
			return;
		}
		//leaf checks
		if(!subdivideCondition()) {
			nodes.add(this);	
		} else {
			for(QuadTreeNode corner: this.corners) {
				//run the search on corners
				corner.leavesContained(rect, nodes);
			}
		}
		
		
	}
	
	
	
}
