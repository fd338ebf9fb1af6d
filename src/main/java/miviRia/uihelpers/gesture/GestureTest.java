/*
 * Runs a demo window that draws touch or mouse strokes on a canvas. The canvas and a column of
 * four labels share grid cell 0,0. A GestureSensor installed on the canvas fills its gestures map,
 * and a map listener hooks gestureChange and gestureEnd onto each TouchRecords as it arrives. Each
 * change clears the canvas, draws that record's path and five predict2 curves, and writes its
 * rates into the labels; a canvas resize redraws every tracked record.
 */
package miviRia.uihelpers.gesture;

import miviRia.controls.canvas.ResizableCanvas;

import java.time.Duration;
import java.util.function.Consumer;

import javafx.application.Application;
import javafx.beans.value.ObservableValue;
import javafx.collections.MapChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureTest extends Application {
	private static final Logger log = LoggerFactory.getLogger(GestureTest.class);

	private GridPane grid;
	private ResizableCanvas canvas;
	private GestureSensor gestureSensor;
	// the same listener objects are added and removed: a new method reference would not equal them
	private final Consumer<TouchRecords> onGestureChange = this::gestureChange;
	private final Consumer<TouchRecords> onGestureEnd = this::gestureEnd;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) {
		grid = new GridPane();
		primaryStage.setScene(new Scene(grid));
		primaryStage.setMinWidth(200);
		primaryStage.setMinHeight(200);
		canvas = new ResizableCanvas();
		grid.add(canvas,0,0);
		// Priority.ALWAYS lets the row and column holding the canvas take all spare window space.
		GridPane.setConstraints(canvas, 0, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
		grid.setBackground( new Background(new BackgroundFill(Color.BLACK, null, null)));
		velocity.setTextFill(Color.WHITE);
		acceleration.setTextFill(Color.WHITE);
		jerk.setTextFill(Color.WHITE);
		snap.setTextFill(Color.WHITE);
		VBox vbo = new VBox(velocity, acceleration, jerk, snap);
		// Double.NEGATIVE_INFINITY is USE_PREF_SIZE, so the label column keeps its preferred size
		// instead of stretching over the shared cell, and the constraints below pin it to the top
		// left.
		vbo.setMaxWidth(Double.NEGATIVE_INFINITY);
		vbo.setMaxHeight(Double.NEGATIVE_INFINITY);
		grid.add(vbo,0,0); 
		GridPane.setConstraints(vbo, 0, 0, 1, 1, HPos.LEFT, VPos.TOP, Priority.NEVER, Priority.NEVER);
		gestureSensor = GestureSensor.install(canvas);
		// A replaced entry reports both a removal and an addition; the removed record is detached
		// first, so only records still in the map keep the listeners.
		gestureSensor.gestures.addListener((MapChangeListener.Change<? extends Integer, ? extends TouchRecords> change) -> {
				//TODO in gesture sensor create a collection of things to remove in the process touches. and remove in a subsequent event then fire a events that objects should self remove when left to well.
				//TODO wrap records in an event pump and centralized responses
				//TODO better filtering
				if (change.wasRemoved()) {
					TouchRecords tr = change.getValueRemoved();
					tr.removeGestureChangeListener(onGestureChange);
					tr.removeGestureEndListener(onGestureEnd);
				}
				if (change.wasAdded()) {
					TouchRecords tr = change.getValueAdded();
					tr.addGestureChangeListener(onGestureChange);
					tr.addGestureEndListener(onGestureEnd);
				}
			});
		// On resize, the canvas is cleared and every record still in the map is redrawn, not only
		// the last one that changed.
		canvas.layoutBoundsProperty().addListener((ObservableValue<? extends Bounds> observable, Bounds oldBounds, Bounds newBounds) -> {
			GraphicsContext gc = canvas.getGraphicsContext2D();
			clear(gc);
			for (TouchRecords tr : gestureSensor.gestures.values()) {
				drawGesture(gc, tr);
			}
		});
		primaryStage.show();
		//TODO try out the gesture. and the canvas data flow.
		//TODO and try to integrate this into contentView
		//TODO Learn about transforms
	}


    public void gestureChange(TouchRecords newValue) {
		GraphicsContext gc = canvas.getGraphicsContext2D();
		clear(gc);
		drawGesture(gc, newValue);

		// Each level's x value is multiplied by nanosPerSecond once per level, turning
		// per-nanosecond rates into the per-second units on the labels: 0.0005 at level 1 shows
		// 500000.0px/s. Only x is shown, and a label keeps its old text while its level is null.
		double nanosPerSecond = Duration.ofSeconds(1).toNanos();

    	if (newValue.latest(1) != null) velocity.setText(newValue.latest(1).touchPoint.getX() * nanosPerSecond + "px/s");
    	if (newValue.latest(2) != null) acceleration.setText(newValue.latest(2).touchPoint.getX() * nanosPerSecond * nanosPerSecond + "px/ss");
    	if (newValue.latest(3) != null) jerk.setText(newValue.latest(3).touchPoint.getX() * nanosPerSecond * nanosPerSecond * nanosPerSecond + "px/sss");
    	if (newValue.latest(4) != null) snap.setText(newValue.latest(4).touchPoint.getX() * nanosPerSecond * nanosPerSecond * nanosPerSecond * nanosPerSecond + "px/ssss");

    }

    public void gestureEnd(TouchRecords newValue) {
		canvas.getGraphicsContext2D();
		
    }
	Label velocity = new Label();
	Label acceleration = new Label();
	Label jerk = new Label();
	Label snap = new Label();
    private void clear(GraphicsContext gc) {
    	gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }
    
	/**
	 * History must hold at least one record, since the first entry is read unconditionally. Stroke
	 * paint and width are saved here and restored at the end; the fill is left black.
	 */
	private static void drawGesture(GraphicsContext gc, TouchRecords newValue) {
		Paint c = gc.getStroke();
		double lineWidth = gc.getLineWidth();
		double px = 10;
		
		gc.setLineWidth(2);
		gc.setStroke(Color.WHITE);
		
		TouchRecord pt = newValue.history.get(0);
		gc.strokeRect(pt.touchPoint.getX() - px, pt.touchPoint.getY() - px, 2 * px, 2 * px);
		
		gc.setLineWidth(5);
		gc.setStroke(Color.BLUE);
		
		gc.beginPath();
		gc.moveTo(pt.touchPoint.getX(), pt.touchPoint.getY());
		
		// Starts at index 1 because the path already begins at the first point; after this loop pt
		// holds the last record, which the end square and the predictions start from.
		for (int i = 1; i < newValue.history.size(); i++) {
			pt = newValue.history.get(i);
			gc.lineTo(pt.touchPoint.getX(), pt.touchPoint.getY());
		}

		gc.stroke();
		
		gc.setFill(Color.BLACK);
		//old dots
		for (int i = 1; i < newValue.history.size(); i++) {
			pt = newValue.history.get(i);
			gc.fillOval(pt.touchPoint.getX() - 1.5, pt.touchPoint.getY() - 1.5, 3, 3);
		}
		
		gc.setLineWidth(2);
		gc.setStroke(Color.WHITE);
		
		gc.strokeRect(pt.touchPoint.getX() - px, pt.touchPoint.getY() - px, 2 * px, 2 * px);
		
		gc.setLineWidth(5);
		
		// Draws five levels in different colours, all starting from the latest point; a level is
		// skipped while latest returns null for it.
		predictLvl(newValue, 1, pt, gc, Color.BLUE);

		predictLvl(newValue, 2, pt, gc, Color.RED);
		
		predictLvl(newValue, 3, pt, gc, Color.GREEN);
		
		predictLvl(newValue, 4, pt, gc, Color.GRAY);
		
		predictLvl(newValue, 5, pt, gc, Color.WHITE);

		gc.setStroke(c);
		gc.setLineWidth(lineWidth);

	}

	private static void predictLvl(TouchRecords newValue, int lvl, TouchRecord pt, GraphicsContext gc, Color color) {
		if (newValue.latest(lvl) != null) {
			// Draws nineteen segments, with i from 1 to 19, each joining the previous point to
			// predict2 at step i. Each is blended toward transparent by i/23, from about 0.04 to
			// about 0.83, so the curve fades out.
			int res = 20;
			TouchRecord p0 = pt;
			long nanoDelta = newValue.latest(0).nano - newValue.latest2nd(0).nano;
			nanoDelta /= 3;
			for (int i = 1; i < res; i++) {
			    TouchRecord pt2 = newValue.predict2(lvl, i);
			    gc.setStroke(color.interpolate(Color.TRANSPARENT, ((double)i)/(res + 3.0)));
				gc.strokeLine(p0.touchPoint.getX(), p0.touchPoint.getY(), pt2.touchPoint.getX(), pt2.touchPoint.getY());
			    p0 = pt2;
			}
			

		}
		
	}
	
}
