package miviRia.controls.canvas;

import static miviRia.FxToolkit.onFx;
import static miviRia.FxToolkit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.event.Event;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class PZCanvasTest {

	/** a canvas whose point space is -10..10 both ways, unless another space is given */
	static class TestCanvas extends PZCanvas {
		Bounds space;

		@Override
		protected Bounds calculatePointSpaceBounds(Bounds defaultBounds) {
			return space == null ? new BoundingBox(-10, -10, 20, 20) : space;
		}
	}

	private static TestCanvas shown() throws Exception {
		TestCanvas canvas = onFx(() -> {
			TestCanvas c = new TestCanvas();
			Stage stage = new Stage();
			stage.setScene(new Scene(c, 600, 450));
			stage.show();
			return c;
		});
		// A click can be placed only after layout and once the point to screen matrix exists.
		waitFor(() -> canvas.getWidth() == 600 && canvas.pointToScreenMatrix != null);
		return canvas;
	}

	private static void assertPoint(double x, double y, Point2D p) {
		assertEquals(x, p.getX(), 1e-9);
		assertEquals(y, p.getY(), 1e-9);
	}

	private static Point2D click(PZCanvas canvas, double x, double y) {
		// A synthetic primary click on the control layer; the canvas records the point it maps to.
		Event.fireEvent(canvas.controlLayer, new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, true, null));
		return canvas.clickedSpots.get(canvas.clickedSpots.size() - 1);
	}

	@Test
	void aClickPlacesThePointUnderItAfterPanAndZoom() throws Exception {
		TestCanvas canvas = shown();
		onFx(() -> {
			// the centre of the view shows the centre of the point space
			Point2D centre = click(canvas, 300, 225);
			assertEquals(0, centre.getX(), 1e-9);
			assertEquals(0, centre.getY(), 1e-9);
			// a point up and right of the centre lies up and right in point space (y grows upward)
			Point2D upRight = click(canvas, 400, 125);
			assertTrue(upRight.getX() > 0 && upRight.getY() > 0);

			// zooming keeps the centre; a pan left of a tenth of the normal space moves the view by 24 points / 1.1
			canvas.zoomIn();
			canvas.panLeft();
			Point2D moved = click(canvas, 300, 225);
			assertEquals(-0.1 / 1.1 * 24, moved.getX(), 1e-9);
			assertEquals(0, moved.getY(), 1e-9);
			// Mapping the point back lands on the clicked pixel.
			Point2D back = canvas.pointToScreenMatrix.transform(moved);
			assertEquals(300, back.getX(), 1e-9);
			assertEquals(225, back.getY(), 1e-9);

			// the clicked point is drawn on the fg layer
			SnapshotParameters params = new SnapshotParameters();
			params.setFill(Color.TRANSPARENT);
			WritableImage fg = canvas.layers.get("fg").canvas.snapshot(params, null);
			// Only the clicked spot is drawn; elsewhere the fg layer stays transparent.
			assertTrue(fg.getPixelReader().getColor(300, 225).getOpacity() > 0);
			assertEquals(0, fg.getPixelReader().getColor(100, 100).getOpacity());

			canvas.panReset();
			canvas.zoomReset();
			assertEquals(0, click(canvas, 300, 225).getX(), 1e-9);

			// a new layer goes under the controls
			PZCanvas.CanvasInfo layer = canvas.addLayer("extra");
			StackPane layers = (StackPane) canvas.controlLayer.getParent();
			// The new layer is the second-to-last child, right under the control layer.
			assertSame(layer.canvas, layers.getChildren().get(layers.getChildren().size() - 2));
			return null;
		});
	}

	@Test
	void zoomingAfterAPanKeepsTheCentreOfTheViewAndFitShowsThePointSpace() throws Exception {
		TestCanvas canvas = shown();
		onFx(() -> {
			// a pan of a tenth of the normal space is 2.4 of the padded 24 points
			canvas.panLeft();
			canvas.panUp();
			canvas.zoomIn();
			canvas.zoomIn();
			// Two zooms do not move the centre away from the panned point.
			assertPoint(-2.4, 2.4, click(canvas, 300, 225));
			canvas.zoomReset();
			// Resetting the zoom keeps the pan as well.
			assertPoint(-2.4, 2.4, click(canvas, 300, 225));

			// fitting shows the point space, without its padding, whatever came before
			canvas.zoomIn();
			canvas.fitPZ();
			BoundingBox visible = canvas.getVisiblePointBounds();
			// The view is wider than the space, so its height is exactly -10 to 10.
			assertPoint(-10, 10, new Point2D(visible.getMinY(), visible.getMaxY()));
			assertPoint(0, 0, new Point2D(visible.getCenterX(), visible.getCenterY()));
			canvas.panRight();
			// Fitting without a UI refresh gives the same bounds, even after a pan.
			canvas.fitPZWOUIRefresh();
			assertEquals(visible, canvas.getVisiblePointBounds());

			// a wide point space fits the view with its padding
			canvas.space = new BoundingBox(-20, -10, 40, 20);
			// The space is read again only when asked.
			canvas.calculatePointSpaceBounds();
			canvas.resetPZ();
			visible = canvas.getVisiblePointBounds();
			// Growing by 0.2 gives the padding: the 40 by 20 space becomes 48 by 24.
			assertTrue(visible.contains(canvas.renderHelper.grow(canvas.space, 0.2)), visible.toString());
			return null;
		});
	}
}
