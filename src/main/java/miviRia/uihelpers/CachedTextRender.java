/*
 * Holds one text string with a key, a paint, an x and y position, two integer alignment codes, the
 * DrawPlanes unit the position is given in, and a rotation angle, all in final fields set once by
 * a constructor.
 */
package miviRia.uihelpers;

import javafx.scene.paint.Paint;

public class CachedTextRender {
	public final String key;
	public final Paint clr;
	public final double x;
	public final double y;
	public final int hAlign;
	public final int vAlign;
	public final String text;
	public final double angle;
	public final DrawPlanes locUnits;
	
	public CachedTextRender(String key, Paint clr, double x, double y, int hAlign, int vAlign, String text, DrawPlanes locUnits) {
		this.key = key;
		this.clr = clr;
		this.x = x;
		this.y = y;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.text = text;
		// The shorter constructor leaves the text unrotated by fixing the angle at zero.
		angle = 0;
		this.locUnits = locUnits;
	}
	public CachedTextRender(String key, Paint clr, double x, double y, int hAlign, int vAlign, String text, DrawPlanes locUnits, double angle) {
		this.key = key;
		this.clr = clr;
		this.x = x;
		this.y = y;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.text = text;
		this.angle = angle;
		this.locUnits = locUnits;
	}
}
