/*
 * Builds Affine transforms that map one Bounds rectangle onto another, and reads scale factors
 * back out of an Affine. Each builder prepends its steps, so the step prepended last is the one
 * applied last to a point.
 */
package miviRia.uihelpers;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.transform.Affine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Matrix2DHelper {
	private static final Logger log = LoggerFactory.getLogger(Matrix2DHelper.class.getName());

	public static Affine bridgeViewportsFit(Bounds fromBounds, Bounds toBounds) {
		
		Affine bridge = new Affine();
		
		// Takes the larger of the width and height ratios, so the scaled source reaches the target
		// size in both directions and may overflow one of them: 100x50 onto 200x200 gives ratios 2
		// and 4, so 4, and the source becomes 400x200 centred on the target. A zero source width
		// or height makes a ratio infinite.
		double scale = 1;
		double scaleH = toBounds.getWidth()/fromBounds.getWidth();
		double scaleV = toBounds.getHeight()/fromBounds.getHeight();
		if (scaleV > scaleH) {
			scale = scaleV;
		} else {
			scale = scaleH;
		}
		bridge.prependScale(scale, scale);
		
		Point2D fromCenter = bridge.transform(fromBounds.getCenterX(), fromBounds.getCenterY());
		Point2D toCenter = new Point2D(toBounds.getCenterX(), toBounds.getCenterY());
		Point2D move = toCenter.subtract(fromCenter);
		bridge.prependTranslation(move.getX(), move.getY());
		
		Point2D bridgeCheckPt = bridge.transform(fromBounds.getCenterX(), fromBounds.getCenterY());
		
		Point2D diff = bridgeCheckPt.subtract(toBounds.getCenterX(), toBounds.getCenterY());
		
		if (diff.magnitude() > 0.0001) {
			log.warn("bridge seems off");
		}
		
		return bridge;
		
	}

	///
	///@param fromBounds
	/// the bounds we're moving from
	///@param toBounds
	/// the bounds that are stretched onto
	public static Affine bridgeViewportsStretch(Bounds fromBounds, Bounds toBounds) {
		
		Affine bridge = new Affine();
		
		// Moves the source's min corner to the origin, scales each axis separately, then moves to
		// the target's min corner: (10,10,20x20) onto (0,0,100x50) sends (30,30) to (100,50).
		bridge.prependTranslation(- fromBounds.getMinX(), - fromBounds.getMinY());
		
		double scaleH = toBounds.getWidth()/fromBounds.getWidth();
		double scaleV = toBounds.getHeight()/fromBounds.getHeight();
		bridge.prependScale(scaleH, scaleV);
		
		bridge.prependTranslation(toBounds.getMinX(), toBounds.getMinY());
		return bridge;
	}
	
	
	
	/**
	 * Returns the x distance that one unit of x covers after the transform; getHScale is
	 * identical, and getVScale does the same along y.
	 */
	public static double getScale(Affine m) {
		return m.transform(1, 0).getX() - m.transform(0, 0).getX();
	}

	public static double getHScale(Affine m) {
		return m.transform(1, 0).getX() - m.transform(0, 0).getX();
	}
	
	public static double getVScale(Affine m) {
		return m.transform(0, 1).getY() - m.transform(0, 0).getY();
	}
}
