/*
 * Tree point carrying an optional value of any type; the two-coordinate constructor leaves that
 * value null.
 */
package veldeLia;

import structures.geometry.Point2D;

public class QuadTreePt<T> extends Point2D {

	   public T value;

	   public QuadTreePt(Point2D pt, T value) {
		   super(pt.x, pt.y);
		   this.value=value;
	   }
	   
	   public QuadTreePt(double x, double y, T value){
		   super(x,y);
		   this.value=value;
	   }
	   
	   public QuadTreePt(double x, double y) {
		   super(x,y);
		   value=null;
	   }
	   
	}
