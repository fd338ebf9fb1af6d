/*
 * Checks RenderHelper and Matrix2DHelper by drawing on small Canvas nodes and reading the pixels
 * back from snapshots. tenPixelPoints builds a helper whose point plane is scaled tenfold onto a
 * 100 pixel canvas, so a point coordinate times ten gives its pixel. Tests switch the draw units
 * between points and pixels and check that each shape lands where the matrix of the current plane
 * puts it. Drawing and snapshotting run on the FX thread through onFx.
 */
package miviRia.uihelpers;

import static miviRia.FxToolkit.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.geometry.BoundingBox;
import javafx.geometry.Point2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.PixelReader;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.transform.Affine;

import org.junit.jupiter.api.Test;

import veldeLia.HardeningBLQTNode;
import veldeLia.QuadTreePt;

class RenderHelperTest {

	@Test
	void bridgesFitKeepingTheAspectOrStretch() {
		BoundingBox from = new BoundingBox(0, 0, 200, 100), to = new BoundingBox(0, 0, 1, 1);
		Affine fit = Matrix2DHelper.bridgeViewportsFit(from, to);
		// Fitting keeps one scale for both axes, so the centre of the 200x100 source lands on the
		// centre of the unit square.
		assertEquals(0.5, fit.transform(100, 50).getX(), 1e-9);
		assertEquals(0.5, fit.transform(100, 50).getY(), 1e-9);
		assertEquals(Matrix2DHelper.getHScale(fit), Matrix2DHelper.getVScale(fit), 1e-9);
		Affine stretch = Matrix2DHelper.bridgeViewportsStretch(from, to);
		assertEquals(new Point2D(1, 1), stretch.transform(200, 100));
		// Stretching scales each axis on its own: 1/200 = 0.005 across and 1/100 = 0.01 down.
		assertEquals(0.005, Matrix2DHelper.getHScale(stretch), 1e-9);
		assertEquals(0.01, Matrix2DHelper.getVScale(stretch), 1e-9);
	}

	private static PixelReader snapshot(Canvas canvas) {
		SnapshotParameters params = new SnapshotParameters();
		// The transparent fill makes unpainted pixels read opacity 0, which the assertions rely
		// on.
		params.setFill(Color.TRANSPARENT);
		return canvas.snapshot(params, null).getPixelReader();
	}

	/** a helper drawing in points, each a tenth of a 100 pixel canvas; screen pixels are themselves */
	private static RenderHelper tenPixelPoints() {
		RenderHelper helper = new RenderHelper();
		Affine pointToScreen = new Affine();
		pointToScreen.appendScale(10, 10);
		helper.updatePlaneMatrices(new Affine(), pointToScreen, new Affine(), null);
		helper.setDrawUnits(DrawPlanes.Point);
		return helper;
	}

	@Test
	void drawingGoesThroughTheMatrixOfTheChosenPlane() throws Exception {
		onFx(() -> {
			Canvas canvas = new Canvas(100, 100);
			RenderHelper helper = tenPixelPoints();
			// The rectangle runs from point 1 to point 3, which is pixels 10 to 30, so pixel
			// (20,20) is red.
			helper.fillRect(canvas.getGraphicsContext2D(), Color.RED, new structures.geometry.Rectangle2D(1, 1, 2, 2));
			helper.setDrawUnits(DrawPlanes.Pixel);
			// a matrix update keeps the units chosen
			helper.updatePlaneMatrices(helper._sToSMatrix, helper._pToSMatrix, helper._nToSMatrix, null);
			// Drawn in pixel units, so (80,80) is not multiplied by ten.
			helper.drawPoint(canvas.getGraphicsContext2D(), Color.BLUE, 80, 80, 6);

			PixelReader px = snapshot(canvas);
			assertEquals(Color.RED, px.getColor(20, 20));
			assertEquals(Color.BLUE, px.getColor(80, 80));
			// Pixel (50,50) lies outside both shapes and so stays transparent.
			assertEquals(0, px.getColor(50, 50).getOpacity());
			return null;
		});
	}

	/**
	 * Scans the half-open box from x0,y0 up to but not including x1,y1, and returns true at the
	 * first pixel with any opacity.
	 */
	private static boolean anyPaintWithin(PixelReader px, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (px.getColor(x, y).getOpacity() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void textIsMeasuredInTheCurrentFontAndCachedTextTurnsWhereItStands() throws Exception {
		onFx(() -> {
			Canvas canvas = new Canvas(100, 100);
			GraphicsContext gc = canvas.getGraphicsContext2D();
			RenderHelper helper = tenPixelPoints();
			helper.setTextGraphicsContext(gc);
			double small = helper.rawMeasureText("hi").getWidth();
			gc.setFont(Font.font(30));
			// The width more than doubles after the font change on gc, which shows that measuring
			// reads the context's current font rather than one fixed at setup.
			assertTrue(helper.rawMeasureText("hi").getWidth() > 2 * small);

			// text at point (5,5), the pixel (50,50), turned a quarter about that place, drawn while in pixels
			helper.cacheText("turned", Color.RED, 5, 5, "hi", 0, 0, 90);
			helper.setDrawUnits(DrawPlanes.Pixel);
			helper.drawCachedText();
			// Drawing cached text must leave the draw units as they were set before the call.
			assertEquals(DrawPlanes.Pixel, helper.currentDrawUnits);
			PixelReader px = snapshot(canvas);
			// A 40-pixel box around (50,50) is checked, so the test holds whichever way the turned
			// text extends.
			assertTrue(anyPaintWithin(px, 30, 30, 70, 70));
			return null;
		});
	}

	@Test
	void ppClampRoundsToTheNearestStepOnBothSidesOfZero() {
		RenderHelper helper = new RenderHelper();
		// With a step of 1, values round to the nearest step on both sides of zero: -2.7 goes to
		// -3 and -2.3 goes to -2, not toward zero or downward.
		assertEquals(3, helper.ppClamp(2.7, 1, false), 1e-9);
		assertEquals(-3, helper.ppClamp(-2.7, 1, false), 1e-9);
		assertEquals(-2, helper.ppClamp(-2.3, 1, false), 1e-9);
	}

	@Test
	void aConfidenceTreeIsFilledByTheHardnessOfItsLeaves() throws Exception {
		onFx(() -> {
			HardeningBLQTNode tree = new HardeningBLQTNode(0, 0, 10, 10, 5, 1, 0.5);
			for (int i = 0; i < 3; i++) {
				tree.insert(new QuadTreePt<>(2, 2));
			}
			tree.insert(new QuadTreePt<>(7, 7));
			Canvas canvas = new Canvas(100, 100);
			// The leaf holding three points is expected to fill fully opaque and the leaf holding
			// one point at half opacity.
			tenPixelPoints().drawConfQT(canvas.getGraphicsContext2D(), Color.ORANGE, tree, 0.1);

			PixelReader px = snapshot(canvas);
			assertEquals(1, px.getColor(25, 25).getOpacity(), 0.01);
			assertEquals(0.5, px.getColor(75, 75).getOpacity(), 0.02);
			return null;
		});
	}
}
