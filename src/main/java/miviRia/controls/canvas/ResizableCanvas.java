/*
 * Canvas that a layout parent can size freely, from 1 pixel up to unbounded, with resize setting
 * its drawing surface width and height directly.
 */
package miviRia.controls.canvas;

import javafx.scene.canvas.Canvas;

public class ResizableCanvas extends Canvas{

	@Override
	public boolean isResizable() {
	    return true;
	}

	@Override
	public double maxHeight(double width) {
	    return Double.POSITIVE_INFINITY;
	}

	@Override
	public double maxWidth(double height) {
	    return Double.POSITIVE_INFINITY;
	}

	@Override
	public double minWidth(double height) {
	    return 1;
	}

	@Override
	public double minHeight(double width) {
	    return 1;
	}

	@Override
	public void resize(double width, double height) {
	    setWidth(width);
	    setHeight(height);
	}
}
