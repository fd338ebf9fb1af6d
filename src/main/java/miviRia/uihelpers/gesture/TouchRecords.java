/*
 * Records the samples of one touch point and derives successive differences from them in order to
 * predict where the point goes next. add keeps the last ten samples in history. A press clears the
 * derivative levels and restarts level 0, a move extends every level, and both notify the change
 * listeners; a release only notifies the end listeners. Level 0 holds the samples, and each higher
 * level holds TouchRecord.diff of the two newest entries of the level below.
 */
package miviRia.uihelpers.gesture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.input.TouchPoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TouchRecords
{
	private static final Logger log = LoggerFactory.getLogger(TouchRecords.class);

	final public int id;
	/**
	 * Level n keeps at most maxDeltaHistory minus n entries, so level 9 keeps one and no diff is
	 * taken from it.
	 */
	final public int maxDerivativeLevels = 10;
	final public int maxDeltaHistory = maxDerivativeLevels;
	final public int maxHistory = 10;
	private List<List<TouchRecord>> derivatives = new ArrayList<>();
	public List<TouchRecord> history = new LinkedList<>();
	public final List<Consumer<TouchRecords>> gestureChangeListeners = new ArrayList<>();
	public final List<Consumer<TouchRecords>> gestureEndListeners = new ArrayList<>();

	public TouchRecords(Integer id)
	{
		this.id = id;
	}

	public void add(TouchPoint tp, long nanoTime)	{
		TouchRecord record = new TouchRecord(tp, nanoTime, nanoTime);
		history.add(record);
		if (history.size()>maxHistory) {
			history.remove(0);
		}

		try {
			if (tp.getState() == TouchPoint.State.MOVED ) {
				addToDerivatives(record);
				notifyGestureListeners(gestureChangeListeners);
			}
			else if (tp.getState() == TouchPoint.State.PRESSED) {
				derivatives.clear();
				addToDerivatives(record);
				notifyGestureListeners(gestureChangeListeners);
			}
			else if (tp.getState() == TouchPoint.State.RELEASED) {
				notifyGestureListeners(gestureEndListeners);
			}
		}
		catch (Exception ex) {
			log.error("Failed to process gesture change", ex);
		}
	}

	/**
	 * Each handler's exception is logged separately, so the remaining handlers still run.
	 */
	private void notifyGestureListeners(List<Consumer<TouchRecords>> listeners) {
		for(Consumer<TouchRecords> handler : listeners) {
			try {
				handler.accept(this);
			} catch (Exception ex) {
				log.error("Failed to invoke gesture listener", ex);
			}
		}
	}

	private void addToDerivatives(TouchRecord record) {
		// The sample goes in first, so availableLevels already counts level 0; level n gets its
		// first entry on the (n+1)th sample after a press.
		add(0, record);

		// iterate over each derivative level and add derivatives to result
		int availableLevels = derivatives.size();
		for (int dLvl = 1; dLvl < availableLevels+1 && dLvl<=maxDerivativeLevels; dLvl++) {
			// TODO compute approximate derivative from multiple history points - now just measure successive touches
			TouchRecord newest = latest(dLvl - 1);
			TouchRecord previous = latest2nd(dLvl - 1);
			if (newest != null && previous != null) {
				TouchRecord deriv = TouchRecord.diff(previous, newest);
				add(dLvl, deriv);
			}
		}
	}

	private List<TouchRecord> touchPoints() {
		return derivatives.get(0);
	}

	public TouchRecord latest(int lvl) {
		List<TouchRecord> lev = getLevel(lvl);
		if (lev.isEmpty()) return null;
		return lev.get(lev.size() - 1);
	}

	TouchRecord latest2nd(int lvl) {
		List<TouchRecord> lev = getLevel(lvl);
		if (lev.size()<2) return null;
		return lev.get(lev.size() - 2);
	}

	/**
	 * Creates at most one level per call, so a level exists only once every level below it does.
	 */
	private List<TouchRecord> getLevel(int lvl){
		if (derivatives.size()<=lvl) {
			derivatives.add(new LinkedList<>());
		}
		return derivatives.get(lvl);
	}

	private void add(int lvl, TouchRecord record) {
		List<TouchRecord> lev = getLevel(lvl);
		lev.add(record);
		while (lev.size()>maxDeltaHistory-lvl){
			lev.remove(0);
		}
	}

	/**
	 * Needs at least one sample, as latest(0) returns null otherwise. Levels fold from the highest
	 * down to 1 as (level x + previous / dLvl²) × nanoAhead: nanoAhead 2, level 2 x 3 and level 1
	 * x 4 give 6, then (4 + 6)·2 = 20 added to x.
	 */
	public TouchRecord predict(long nanoAhead, int withLvl) {
		TouchRecord lastTouch = latest(0);
		TouchPoint tp0 = lastTouch.touchPoint;

		double deltaNano = nanoAhead;
		double adjustmentX = 0;
		double adjustmentY = 0;
		for (int dLvl = Math.min(derivatives.size() - 1, withLvl); dLvl > 0; dLvl--) {
			TouchRecord derivative = latest(dLvl);
			if (derivative != null) {
				adjustmentX = (derivative.touchPoint.getX() + adjustmentX / dLvl / dLvl) * deltaNano;
				adjustmentY = (derivative.touchPoint.getY() + adjustmentY / dLvl / dLvl) * deltaNano;
			}
		}

		long nextNano = lastTouch.nano + nanoAhead;
		TouchPoint tp = new TouchPoint(
				tp0.getId()	,TouchPoint.State.MOVED,
				tp0.getX() + adjustmentX,
				tp0.getY() + adjustmentY,
				tp0.getScreenX() + adjustmentX,
				tp0.getScreenY() + adjustmentY,
				lastTouch.touchPoint.getTarget(),
				null
		);
		return new TouchRecord(tp, nextNano, nextNano);
	}

	/**
	 * Here the time step is derived as increments plus each level's nanoDelta × increments /
	 * dLvl²: level 1 alone with nanoDelta 16000000 and increments 1 gives 16000001.
	 */
	public TouchRecord predict2(int withLvl, int increments) {
		TouchRecord lastTouch = latest(0);
		TouchPoint tp0 = lastTouch.touchPoint;

		long deltaNano = 0;
		for (int dLvl = Math.min(derivatives.size() - 1, withLvl); dLvl > 0; dLvl--) {
			TouchRecord derivative = latest(dLvl);
			if (derivative != null) {
				deltaNano += derivative.nanoDelta * increments / dLvl / dLvl;
			}
		}
		deltaNano += increments;

		double adjustmentX = 0;
		double adjustmentY = 0;
		for (int dLvl = Math.min(derivatives.size() - 1, withLvl); dLvl > 0; dLvl--) {
			TouchRecord derivative = latest(dLvl);
			if (derivative != null) {
				adjustmentX = (derivative.touchPoint.getX() + adjustmentX / dLvl / dLvl) * deltaNano;
				adjustmentY = (derivative.touchPoint.getY() + adjustmentY / dLvl / dLvl) * deltaNano;
			}
		}

		long nextNano = lastTouch.nano + deltaNano;
		TouchPoint tp = new TouchPoint(
				tp0.getId()	,TouchPoint.State.MOVED,
				tp0.getX() + adjustmentX,
				tp0.getY() + adjustmentY,
				tp0.getScreenX() + adjustmentX,
				tp0.getScreenY() + adjustmentY,
				lastTouch.touchPoint.getTarget(),
				null
		);
		return new TouchRecord(tp, nextNano, nextNano);
	}

	/**
	 * Uses levels 1 and 2.
	 */
	public TouchRecord predict(long nanoAhead) {
		return predict(nanoAhead, 2);
	}

	public TouchRecord predictOneSec() {
		return predict(Duration.ofSeconds(1).toNanos());
	}

	public TouchRecord predict33ms() {
		return predict(Duration.ofMillis(33).toNanos());
	}

	public TouchRecord predict16ms() {
		return predict(Duration.ofMillis(16).toNanos());
	}

	public void addGestureChangeListener(Consumer<TouchRecords> gestureChange)
	{
		this.gestureChangeListeners.add(gestureChange);
	}

	public void addGestureEndListener(Consumer<TouchRecords> gestureChange)
	{
		this.gestureEndListeners.add(gestureChange);
	}

	public void removeGestureChangeListener(Consumer<TouchRecords> gestureChange)
	{
		this.gestureChangeListeners.remove(gestureChange);
	}

	public void removeGestureEndListener(Consumer<TouchRecords> gestureChange)
	{
		this.gestureEndListeners.remove(gestureChange);
	}
}
