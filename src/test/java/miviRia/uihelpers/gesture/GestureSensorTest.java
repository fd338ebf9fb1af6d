/*
 * Checks that GestureSensor turns mouse input on a pane into TouchRecords. It also checks that
 * TouchRecords derives first and second derivatives from its history and extrapolates a stroke
 * from them. The first test fires synthetic mouse events on the FX thread and listens to the
 * sensor's gestures map for new records. The second test feeds touch points with hand-set
 * nanosecond times, so the derivatives can be checked exactly.
 */
package miviRia.uihelpers.gesture;

import static miviRia.FxToolkit.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.MapChangeListener;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

class GestureSensorTest {

	private static void mouse(Pane pane, EventType<MouseEvent> type, double x, double y) {
		Event.fireEvent(pane, new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null)); // a real mouse, not one made from a touch
	}

	@Test
	void aMouseDragBecomesATouchRecordWithDerivatives() throws Exception {
		onFx(() -> {
			Pane pane = new Pane();
			GestureSensor sensor = GestureSensor.install(pane);
			List<TouchRecords> changes = new ArrayList<>();
			// The listener is added before any event, so it sees the record being created and
			// hooks every later change of that record into changes.
			sensor.gestures.addListener((MapChangeListener<Integer, TouchRecords>) change ->
					change.getValueAdded().addGestureChangeListener(changes::add));
			mouse(pane, MouseEvent.MOUSE_PRESSED, 10, 10);
			for (int i = 1; i <= 5; i++) {
				// Five drags of 10 pixels each move x from 20 to 60 at a constant y.
				mouse(pane, MouseEvent.MOUSE_DRAGGED, 10 + 10 * i, 10);
			}
			mouse(pane, MouseEvent.MOUSE_RELEASED, 60, 10);
			TouchRecords records = sensor.gestures.get(0);

			assertEquals(1, sensor.gestures.size());
			assertEquals(TouchPoint.State.PRESSED, records.history.get(0).touchPoint.getState());
			assertEquals(10, records.history.get(0).touchPoint.getX());
			// The press, five drags and release are expected to report at least four changes in
			// all.
			assertTrue(changes.size() >= 4);
			assertEquals(60, records.latest(0).touchPoint.getX());
			assertTrue(records.latest(1).touchPoint.getX() > 0, "moving right");
			assertNotNull(records.latest(2));
			// The prediction must carry x past the last position of 60.
			assertTrue(records.predict2(1, 5).touchPoint.getX() > 60, "the stroke goes on to the right");
			return null;
		});
	}

	@Test
	void predictionExtendsTheStrokeByItsDerivatives() {
		TouchRecords records = new TouchRecords(1);
		long second = 1_000_000_000L;
		records.add(new TouchPoint(1, TouchPoint.State.PRESSED, 0, 0, 0, 0, null, null), 0);
		records.add(new TouchPoint(1, TouchPoint.State.MOVED, 10, 5, 10, 5, null, null), second);
		records.add(new TouchPoint(1, TouchPoint.State.MOVED, 20, 10, 20, 10, null, null), 2 * second);
		// 10 px/s right and 5 px/s down
		assertEquals(10, records.latest(1).touchPoint.getX() * second, 1e-9);
		TouchRecord ahead = records.predict(second, 1);
		// One second ahead: x is 20 + 10 = 30, y is 10 + 5 = 15, and the time is 2 s + 1 s.
		assertEquals(30, ahead.touchPoint.getX(), 1e-6);
		assertEquals(15, ahead.touchPoint.getY(), 1e-6);
		assertEquals(3 * second, ahead.nano);
		// Two equal steps give zero change in velocity, so the second derivative is 0.
		assertEquals(0, records.latest(2).touchPoint.getX(), 1e-12);
	}
}
