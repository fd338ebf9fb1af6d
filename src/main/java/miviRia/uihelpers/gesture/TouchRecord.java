/*
 * Stores one sampled touch point with its nanosecond timestamp and a delta; diff turns two samples
 * into a record whose coordinates are rates of change.
 */
package miviRia.uihelpers.gesture;

import javafx.scene.input.TouchPoint;

public class TouchRecord {
	public final TouchPoint touchPoint;
	public final long nano;
	public final long nanoDelta;
	public TouchRecord(TouchPoint touchPoint, long nano, long nanoDelta) {
		this.touchPoint = touchPoint;
		this.nano = nano;
		this.nanoDelta = nanoDelta;
	}
	//rate of change between two records per nanosecond, stamped at their midpoint in time
	public static TouchRecord diff(TouchRecord a, TouchRecord b) {
		double ax = a.touchPoint.getX(), ay = a.touchPoint.getY(), an = a.nano, sax = a.touchPoint.getScreenX(), say = a.touchPoint.getScreenY();
		double bx = b.touchPoint.getX(), by = b.touchPoint.getY(), bn = b.nano, sbx = b.touchPoint.getScreenX(), sby = b.touchPoint.getScreenY();
		// dn is b minus a, so a must be the earlier sample, and equal timestamps give infinite or
		// NaN rates. Example: x going from 10 to 40 over 1,000,000 ns gives 0.00003 per ns.
		double dn = bn - an;
		TouchPoint tp = new TouchPoint(a.touchPoint.getId(), TouchPoint.State.MOVED,
				(bx - ax)/dn, (by - ay)/dn,
				(sbx - sax)/dn, (sby - say)/dn,
				null, null);
		return new TouchRecord(tp, (long)((bn + an)/2d), b.nanoDelta - a.nanoDelta);
	}
}
