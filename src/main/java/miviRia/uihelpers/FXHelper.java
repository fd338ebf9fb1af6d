package miviRia.uihelpers;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

import org.apache.commons.math3.util.FastMath;

/**
 * Fluent helpers that set a Region's min, pref and max size together and return the same Region
 * for chaining.
 */
public class FXHelper {
	public static Region setWidth(Region r, double min, double pref, double max) {
		r.setMinWidth(min);
		r.setPrefWidth(pref);
		r.setMaxWidth(max);
		return r;
	}
	public static Region exactWidth(Region r, double w) {
		// Negative infinity is Region.USE_PREF_SIZE, so min and max both follow w and the region
		// is pinned to that width.
		return setWidth(r, Double.NEGATIVE_INFINITY, w, Double.NEGATIVE_INFINITY);
	}
	public static Region fillParentRequestedWidth(Region r) {
		return fillParentRequestedWidth(r, -1);
	}
	public static Region fillParentRequestedWidth(Region r, double minW) {
		// -1 is Region.USE_COMPUTED_SIZE: pref and max come from the content, so a parent cannot
		// stretch it past its requested width.
		return setWidth(r, minW, -1, -1);
	}

	public static Region fillParentWidth(Region r) {
		return fillParentWidth(r, -1);
	}
	public static Region fillParentWidth(Region r, double minW) {
		// A Double.MAX_VALUE max lets the parent grow the region to any width it offers.
		return setWidth(r, minW, -1, Double.MAX_VALUE);
	}
	
	//not that this has any real multi purpose its a helper for std conformance and self documentation
	//use this if you want the region to size itself regardless of its parent
	public static Region sizeSelfWidthIgnoreParent(Region r) {
		// Pref is computed and min and max follow pref, so the width depends only on the content.
		return exactWidth(r,-1);
	}

	public static Region setHeight(Region r, double min, double pref, double max) {
		r.setMinHeight(min);
		r.setPrefHeight(pref);
		r.setMaxHeight(max);
		return r;
	}
	public static Region exactHeight(Region r, double h) {
		// Negative infinity is Region.USE_PREF_SIZE, so min and max both follow h.
		return setHeight(r, Double.NEGATIVE_INFINITY, h, Double.NEGATIVE_INFINITY);
	}
	public static Region fillParentRequestedHeight(Region r) {
		return fillParentRequestedHeight(r, -1);
	}
	public static Region fillParentRequestedHeight(Region r, double minH) {
		return setHeight(r, minH, -1, -1);
	}

	public static Region fillParentHeight(Region r) {
		return fillParentHeight(r, -1);
	}
	
	public static Region fillParentHeight(Region r, double minH) {
		return setHeight(r, minH, -1, Double.MAX_VALUE);
	}
	
	//not that this has any real multi purpose its a helper for std conformance and self documentation
	//use this if you want the region to size itself regardless of its parent
	public static Region sizeSelfHeightIgnoreParent(Region r) {
		return exactHeight(r,-1);
	}

	/**
	 * While hidden, the region is taken out of a Pane parent so it uses no layout space, and it is
	 * put back near its old index when shown. The listener is returned so the caller can remove
	 * it.
	 */
	public static ChangeListener<Boolean> removeWhileInvisible(Region r) {
		ChangeListener<Boolean> b;
		r.visibleProperty().addListener( b = new ChangeListener<Boolean>() {
			Integer wasIndex;
			Parent wasParent = r.getParent();
			{
				if (wasParent != null) {
					wasIndex = r.getParent().getChildrenUnmodifiable().indexOf(r);
				} else wasIndex = null;
			}
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean wasVisible, Boolean becomingVisible) {
				// Becoming hidden: remember the parent and index before removal, because
				// getParent() is null afterwards.
				if (wasVisible) {
					wasParent = r.getParent();
					if (wasParent != null) {
						wasIndex = r.getParent().getChildrenUnmodifiable().indexOf(r);
					} else wasIndex = null;
					if (wasParent instanceof Pane) {
						((Pane)wasParent).getChildren().remove(r);
					}
				} else {
					// Reinsert only into a Pane, and only if the region is no longer a child of
					// it.
					if (wasParent instanceof Pane && r.getParent() != wasParent) { // not when it was never taken out
						Pane p = (Pane)wasParent;
						// Clamp the saved index because siblings may have been removed meanwhile.
						// For example, old index 5 with 3 children inserts at 3, the end.
						int index = wasIndex == null ? (p.getChildren().size()) : FastMath.min(wasIndex.intValue(), p.getChildren().size());
						p.getChildren().add(index, r);
						wasIndex = null;
						wasParent = null;
					}
				}
			}
		});
		return b;
	}


}
