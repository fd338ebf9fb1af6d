package miviRia.uihelpers.gesture;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;

/**
 * Keeps a record per touch id from touch events. Unsynthesized mouse presses, drags and releases
 * are fed in as touch id 0.
 */
public class GestureSensor {
	private EventHandler<? super TouchEvent> onTouchPressed;
	private EventHandler<? super TouchEvent> onTouchMoved;
	private EventHandler<? super TouchEvent> onTouchStationary;
	private EventHandler<? super TouchEvent> onTouchReleased;

	private final ObservableMap<Integer, TouchRecords> touchRecords = FXCollections.observableHashMap();
	/**
	 * Read-only view for listeners. This class adds entries per touch id and never removes them.
	 */
	public final ObservableMap<Integer, TouchRecords> gestures = FXCollections.unmodifiableObservableMap(touchRecords);
	private int touchCount = 0;

	public static GestureSensor install(Node n) {
		GestureSensor sensor = new GestureSensor();
		sensor.onTouchPressed = addEventHandler(n.onTouchPressedProperty(),
				sensor::processTouches);
		sensor.onTouchMoved = addEventHandler(n.onTouchMovedProperty(),
				sensor::processTouches);
		sensor.onTouchStationary = addEventHandler(n.onTouchStationaryProperty(),
				sensor::processTouches);
		sensor.onTouchReleased = addEventHandler(n.onTouchReleasedProperty(),
				sensor::processTouches);

		addEventHandler(n.onMousePressedProperty(), sensor::processTouches);
		addEventHandler(n.onMouseDraggedProperty(), sensor::processTouches);
		addEventHandler(n.onMouseReleasedProperty(), sensor::processTouches);
		return sensor;
	}
	
	private int lastEventSetId = -1; // the mouse adapter gives every press the set id 0
	private void processTouches(TouchEvent event) {
		if (event.getEventSetId() == lastEventSetId)
			return;
		// One timestamp for every point of a set, so their records line up in time.
		long nano = System.nanoTime();
		// touch events of one set share the same getEventSetId value
		// until we get a new set of events, so each set is processed only once.
		lastEventSetId = event.getEventSetId();
		touchCount = event.getTouchCount();
		
		for (TouchPoint t : event.getTouchPoints()) {
			// Records are kept per touch id, so a reused id appends to its existing record.
			TouchRecords tr = touchRecords.computeIfAbsent(t.getId(), TouchRecords::new); 
			tr.add(t, nano);
		}
		
		//TODO remove touch points that have followed their self out the bounds. instead of they vanishing
		//TODO teaching of the gestures would be concrete classes implementing a base class and i will kinda of bs 3 examples. bs in the sense that i will also hard code the reactions in the class.
		//TODO have more added relay processors along side prediction. these being return pt comparisons and return - forward
		//TODO optimize we should really only spend cycles as necessary because react can be expensive. at 60hz
	}
	int eventSetId = 0;
	private void processTouches(MouseEvent event) {
		if (event.isSynthesized())
			return; // made from a touch, which the touch handlers take already
		TouchPoint.State state = null;
		EventType<TouchEvent> eventType = null;
		if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
			state = TouchPoint.State.PRESSED;
			eventType = TouchEvent.TOUCH_PRESSED;
			// A press resets the counter to 0, and later drags and the release get 1, 2, 3 and so
			// on. Each id then differs from the previous one and passes the duplicate-set check.
			eventSetId = 0;
		} else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED) {
			state = TouchPoint.State.MOVED;
			eventType = TouchEvent.TOUCH_MOVED;
		} else if (event.getEventType() == MouseEvent.MOUSE_RELEASED) {
			state = TouchPoint.State.RELEASED;
			eventType = TouchEvent.TOUCH_RELEASED;
		}
		int mouseMoveId = 0;
		TouchPoint tp = new TouchPoint(mouseMoveId, state, event.getX(), event.getY(), event.getScreenX(), event.getScreenY(), event.getTarget(), event.getPickResult());
		TouchEvent te = new TouchEvent(eventType, tp, List.of(tp), eventSetId++, event.isShiftDown(), event.isControlDown(), event.isAltDown(), event.isMetaDown());
		processTouches(te);
	}
	
	/**
	 * Chains rather than replaces: the new handler runs first, then any previous one. A handler
	 * set on the property later replaces the whole chain.
	 */
	private static <T extends Event> EventHandler<? super T> addEventHandler(ObjectProperty<EventHandler<? super T>> eventProperty, EventHandler<? super T> handler) {
		EventHandler<? super T> was = eventProperty.get();
		EventHandler<? super T> wrap = event -> {
			handler.handle(event);
			if (was != null)
				was.handle(event);
		};
		eventProperty.set(wrap);
		return wrap;
	}
	
}
