/*
 * Draws shapes, arrows, text and grid backgrounds on a JavaFX GraphicsContext, letting callers
 * give coordinates in one of several planes. updatePlaneMatrices stores one affine per plane that
 * maps into screen space. setDrawUnits and setThicknessUnits then choose which matrix moves
 * coordinates and which scale multiplies sizes and line widths. Each public draw method maps its
 * input through currentMatrix and the thickness scale and hands screen values to its raw
 * counterpart, which calls the GraphicsContext directly. Text is measured with a reused Text node
 * and the font of the context passed to setTextGraphicsContext, and can be queued under a key and
 * drawn together by drawCachedText. currentMatrix starts null, so updatePlaneMatrices or
 * setDrawUnits must run with a matrix before any non-raw call.
 */
package miviRia.uihelpers;

import java.util.HashMap;
import java.util.LinkedList;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import veldeLia.HardeningBLQTNode;
import veldeLia.QuadTreeNode;

/**
 * All drawing calls share the units, matrices, text cache and helper Text node held in these
 * fields, so a unit change made for one call affects how every later call reads its coordinates.
 */
public class RenderHelper {

    /**
     * Used only by drawGridBG to report a failed grid draw.
     */
    private static final Logger log = LoggerFactory.getLogger(RenderHelper.class.getName());

    protected GraphicsContext _text_gc;
    /**
     * Selected by setDrawUnits and setThicknessUnits when the plane is Real.
     */
    public Affine _rToSMatrix;
    /**
     * Selected for both Screen and Pixel.
     */
    public Affine _sToSMatrix;
    /**
     * Selected for both Normal and Percent.
     */
    public Affine _nToSMatrix;
    /**
     * Selected for Point, and also used directly by the grid and axis methods whatever the current
     * units are.
     */
    public Affine _pToSMatrix;
    public double _rToSScale;
    public double _pToSScale;
    public double _nToSScale;
    /**
     * Only this scale has a non-zero default, so Screen or Pixel thickness works before any matrix
     * arrives; the other three stay 0.0 until updatePlaneMatrices receives their matrix, and sizes
     * multiplied by them stay zero until then.
     */
    public double _sToSScale = 1.0d;
    /**
     * The default units: coordinates are read as Point values and widths as Pixel values.
     */
    public DrawPlanes currentDrawUnits = DrawPlanes.Point;
    public DrawPlanes currentThicknessUnits = DrawPlanes.Pixel;
    /**
     * Derived by setDrawUnits from the chosen plane and never set by callers directly; it stays
     * null until a plane with a matrix is selected.
     */
    public Affine currentMatrix;
    public double currentMatrixScale;
    /**
     * Multiplies every size, diameter and line width passed to the non-raw methods.
     */
    public double currentThicknessScale;
    /**
     * Keyed by the caller's key, so caching again under the same key replaces the earlier entry.
     */
    public HashMap<String, CachedTextRender> cachedTextRender = new HashMap<>();

    public void updatePlaneMatrices(Affine sToS, Affine pToS, Affine nToS, Affine rToS) {
        //caches the received transforms and their scales, then reapplies the current units

        _rToSMatrix = rToS;
        _nToSMatrix = nToS;
        _pToSMatrix = pToS;
        _sToSMatrix = sToS;
        // A null matrix still overwrites its field, but the previous scale for that plane is kept.
        if (rToS != null) {
            _rToSScale = Matrix2DHelper.getScale(rToS);
        }
        if (pToS != null) {
            _pToSScale = Matrix2DHelper.getScale(pToS);
        }
        if (sToS != null) {
            _sToSScale = Matrix2DHelper.getScale(sToS);
        }
        if (nToS != null) {
            _nToSScale = Matrix2DHelper.getScale(nToS);
        }
        // Selecting the units again is needed because currentMatrix holds a reference to the
        // previous matrix object; without this step, drawing would keep using the old transform
        // and scale.
        refreshDrawUnits();
        refreshThicknessUnits();
    }

    public void refreshDrawUnits() {
        setDrawUnits(currentDrawUnits);
    }
    public void refreshThicknessUnits() {
        setThicknessUnits(currentThicknessUnits);
    }
    /**
     * The plane is recorded before the switch, so a plane with no case below is remembered while
     * the previous matrix and scale stay active.
     */
    public void setDrawUnits(DrawPlanes plane) {
        currentDrawUnits = plane;
        switch (plane) {
            case Screen:
            case Pixel:
                currentMatrix = _sToSMatrix;
                currentMatrixScale = _sToSScale;
                break;
            case Normal:
            case Percent:
                currentMatrix = _nToSMatrix;
                currentMatrixScale = _nToSScale;
                break;
            case Point:
                currentMatrix = _pToSMatrix;
                currentMatrixScale = _pToSScale;
                break;
            case Real:
                currentMatrix = _rToSMatrix;
                currentMatrixScale = _rToSScale;
                break;
            default:
                break;
        }
    }

    /**
     * Thickness units are independent of draw units. With the defaults, a point placed in Point
     * coordinates is moved by the point matrix while a width of 2 is multiplied by _sToSScale,
     * which is 1.0 unless a screen matrix changes it, so the width stays 2 in context units.
     */
    public void setThicknessUnits(DrawPlanes plane) {
        currentThicknessUnits = plane;
        switch (plane) {
            case Screen:
            case Pixel:
                currentThicknessScale = _sToSScale;
                break;
            case Normal:
            case Percent:
                currentThicknessScale = _nToSScale;
                break;
            case Point:
                currentThicknessScale = _pToSScale;
                break;
            case Real:
                currentThicknessScale = _rToSScale;
                break;
            default:
                break;
        }
    }

    /**
     * Returns a new array in the same order and leaves the input unchanged; an empty array gives
     * an empty array.
     */
    public Point2D[] transform(Point2D[] points) {
        Point2D[] pts = new Point2D[points.length];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = currentMatrix.transform(points[i]);
        }
        return pts;
    }

    //shape drawing

    //Oval shape draw requires the top left of the bounds to be drawn at, not the center
    public void fillPoints(GraphicsContext gc, Paint p, Point2D[] points, double size) {
        // The diameter follows the thickness units, not currentMatrixScale, so dot size does not
        // depend on the coordinate plane.
        double scaledSize = size * currentThicknessScale;
        rawFillPoints(gc, p, transform(points), scaledSize);
    }

    public void rawFillPoints(GraphicsContext gc, Paint p, Point2D[] points, double size) {
        // fillOval takes a top-left corner, so the half size moves each oval back to centre on its
        // point; point (10,10) with size 4 fills the 4x4 box at (8,8).
        double size2 = size / 2.0d;
        gc.setFill(p);
        for (Point2D hp : points) {
            double x = hp.getX();
            double y = hp.getY();
            gc.fillOval(x - size2, y - size2, size, size);
        }
    }

    /**
     * Both the ring diameter and its line width are scaled by the thickness units; only the
     * centres go through the matrix.
     */
    public void strokePoints(GraphicsContext gc, Paint p, Point2D[] points, double size, double lineWidth) {
        rawStrokePoints(gc, p, transform(points), size * currentThicknessScale, lineWidth * currentThicknessScale);
    }

    public void rawStrokePoints(GraphicsContext gc, Paint p, Point2D[] points, double size, double lineWidth) {
        double size2 = size / 2.0d;
        gc.setStroke(p);
        gc.setLineWidth(lineWidth);
        for (Point2D hp : points) {
            double x = hp.getX();
            double y = hp.getY();
            gc.strokeOval(x - size2, y - size2, size, size);
        }
    }

    /**
     * Endpoints go through currentMatrix, while the width is scaled by the thickness units.
     */
    public void drawLine(
            GraphicsContext gc,
            Paint color,
            double x1,
            double y1,
            double x2,
            double y2,
            double width) {
        Point2D p1 = currentMatrix.transform(x1, y1);
        Point2D p2 = currentMatrix.transform(x2, y2);
        rawDrawLine(gc, color, p1.getX(), p1.getY(), p2.getX(), p2.getY(), width * currentThicknessScale);
    }

    public void rawDrawLine(
            GraphicsContext gc,
            Paint color,
            double x1,
            double y1,
            double x2,
            double y2,
            double width) {
        // Width and stroke paint are set on each call and remain set on the context afterwards.
        gc.setLineWidth(width);
        gc.setStroke(color);
        gc.beginPath();
        gc.moveTo(x1, y1);
        gc.lineTo(x2, y2);
        gc.stroke();
        gc.closePath();
    }

    public void drawPoint(
            GraphicsContext gc,
            Paint color,
            double x,
            double y,
            double diameter) {
        Point2D p1 = currentMatrix.transform(x, y);
        rawDrawPoint(gc, color, p1.getX(), p1.getY(), diameter * currentThicknessScale);
    }

    public void rawDrawPoint(
            GraphicsContext gc,
            Paint color,
            double x,
            double y,
            double diameter) {
        gc.setFill(color);
        // Same centring as rawFillPoints: diameter 6 at (20,20) fills the box from (17,17).
        gc.fillOval(x - diameter / 2.0d, y - diameter / 2.0d, diameter, diameter);
    }

    public void strokePoint(
            GraphicsContext gc,
            Paint color,
            double x,
            double y,
            double diameter,
            double lineWidth) {
        Point2D p1 = currentMatrix.transform(x, y);
        rawStrokePoint(gc, color, p1.getX(), p1.getY(), diameter * currentThicknessScale, lineWidth * currentThicknessScale);
    }

    public void rawStrokePoint(
            GraphicsContext gc,
            Paint color,
            double x,
            double y,
            double diameter,
            double lineWidth) {
        gc.setStroke(color);
        gc.setLineWidth(lineWidth);
        gc.strokeOval(x - diameter / 2.0d, y - diameter / 2.0d, diameter, diameter);
    }

    public void fillRect(
            GraphicsContext gc,
            Paint fill,
            Rectangle2D bounds) {
        // Each bounds overload unpacks its corner and size and goes through the coordinate version
        // below.
        fillRect(gc, fill, bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight());
    }

    public void fillRect(
            GraphicsContext gc,
            Paint fill,
            structures.geometry.Rectangle2D bounds) {
        fillRect(gc, fill, bounds.minX, bounds.minY, bounds.width, bounds.height);
    }

    public void fillRect(
            GraphicsContext gc,
            Paint fill,
            Bounds bounds) {
        fillRect(gc, fill, bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight());
    }

    public void fillRect(
            GraphicsContext gc,
            Paint fill,
            double x,
            double y,
            double w,
            double h) {
        // The transformed box is the axis-aligned bounds of the mapped rectangle, so a y-flip
        // still gives a positive height, and under rotation the filled area is the enclosing box.
        BoundingBox b = new BoundingBox(x, y, w, h);
        Bounds b1 = currentMatrix.transform(b);
        rawFillRect(gc, fill, b1.getMinX(), b1.getMinY(), b1.getWidth(), b1.getHeight());
    }

    public void rawFillRect(
            GraphicsContext gc,
            Paint fill,
            double x,
            double y,
            double w,
            double h) {
        gc.setFill(fill);
        gc.fillRect(x, y, w, h);
    }

    public void strokeRect(
            GraphicsContext gc,
            Paint stroke,
            Rectangle2D bounds,
            double lineWidth) {
        strokeRect(gc, stroke, bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight(), lineWidth);
    }

    public void strokeRect(
            GraphicsContext gc,
            Paint stroke,
            structures.geometry.Rectangle2D bounds,
            double lineWidth) {
        strokeRect(gc, stroke, bounds.minX, bounds.minY, bounds.width, bounds.height, lineWidth);
    }

    public void strokeRect(
            GraphicsContext gc,
            Paint stroke,
            Bounds bounds,
            double lineWidth) {
        strokeRect(gc, stroke, bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight(), lineWidth);
    }

    public void strokeRect(
            GraphicsContext gc,
            Paint stroke,
            double x,
            double y,
            double w,
            double h,
            double lineWidth) {
        // Mapped like fillRect; only the line width is multiplied by the thickness scale.
        BoundingBox b = new BoundingBox(x, y, w, h);
        Bounds b1 = currentMatrix.transform(b);
        rawStrokeRect(gc, stroke, b1.getMinX(), b1.getMinY(), b1.getWidth(), b1.getHeight(), lineWidth * currentThicknessScale);
    }

    public void rawStrokeRect(
            GraphicsContext gc,
            Paint stroke,
            double x,
            double y,
            double w,
            double h,
            double lineWidth) {
        gc.setStroke(stroke);
        gc.setLineWidth(lineWidth);
        gc.strokeRect(x, y, w, h);
    }

    /**
     * The vertex dots drawn by rawDrawPath grow with the scaled width.
     */
    public void drawPath(GraphicsContext gc, Paint clr, Point2D[] points, double lineWidth) {
        rawDrawPath(gc, clr, transform(points), lineWidth * currentThicknessScale);
    }

    /**
     * Index 0 is read without a check, so the array needs at least one point; the path is closed
     * back to the first point before stroking.
     */
    public void rawDrawPath(GraphicsContext gc, Paint clr, Point2D[] points, double lineWidth) {
        gc.setLineWidth(lineWidth);
        gc.setStroke(clr);
        gc.beginPath();
        gc.moveTo(points[0].getX(), points[0].getY());
        for (int i = 1; i < points.length; i++) {
            gc.lineTo(points[i].getX(), points[i].getY());
        }
        gc.lineTo(points[0].getX(), points[0].getY()); //the cycle back
        gc.stroke();
        gc.closePath();
        // Dots start at index 1, so the first vertex gets none; each dot is three times the line
        // width, for example 6 for a width of 2.
        for (int i = 1; i < points.length; i++) {
            rawDrawPoint(gc, clr, points[i].getX(), points[i].getY(), lineWidth * 3.0d);
        }
    }

    /**
     * The centre goes through currentMatrix, but both axes are multiplied by the single scalar
     * currentMatrixScale and the angle is passed unchanged.
     */
    public void drawEllipse(
            GraphicsContext gc,
            Paint clr,
            double lineWidth,
            Point2D center,
            Double major,
            Double minor,
            double angleToX) {
        rawDrawEllipse(gc, clr, lineWidth * currentThicknessScale, currentMatrix.transform(center), currentMatrixScale * major, currentMatrixScale * minor, angleToX);
    }

    //strokes the ellipse rotated by angleToX degrees about its center
    public void rawDrawEllipse(
            GraphicsContext gc,
            Paint clr,
            double lineWidth,
            Point2D center,
            Double major,
            Double minor,
            double angleToX) {
        // The rotation pivots on the screen-space centre and is added on top of the context's
        // existing transform, saved here so it can be restored.
        Affine t0 = gc.getTransform();
        Transform angled = t0.createConcatenation(Transform.rotate(angleToX, center.getX(), center.getY()));
        gc.setTransform((Affine) angled);

        gc.setStroke(clr);
        gc.setLineWidth(lineWidth);
        // Before rotation, major spans x and minor spans y, and the top-left corner is half of
        // each back from the centre.
        gc.strokeOval(center.getX() - major / 2.0d, center.getY() - minor / 2d, major, minor);
        // Restoring the saved transform keeps the rotation from leaking into later drawing on the
        // same context.
        gc.setTransform(t0);
    }

    /**
     * The helper only exists after the first measurement; rawMeasureText also copies the font on
     * every call.
     */
    public void setTextGraphicsContext(GraphicsContext gc) {
        _text_gc = gc;
        if (helperText != null) {
            helperText.setFont(_text_gc.getFont());
        }
    }

    public GraphicsContext getTextGraphicsContext() {
        return _text_gc;
    }

    /**
     * Created on first use. rawMeasureText leaves the last measured text and font on it, and both
     * rawDrawText and the aligned rawMeasureText read its baseline offset right after that, so
     * they must call rawMeasureText first.
     */
    Text helperText = null;

    /**
     * Needs _text_gc set, because the font comes from that context.
     */
    public Bounds rawMeasureText(String txt) {
        //paste the text GC's current font onto the helper
        if (helperText == null) {
            // The placeholder text is replaced straight away by setText.
            helperText = new Text("hi");
        }
        helperText.setFont(_text_gc.getFont());
        helperText.setText(txt);
        //the actual bounds of the string, inclusive of the descent of the font
        Bounds actual = helperText.getLayoutBounds();
        //pad horizontally on both sides by the descent below the baseline
        double baselineOffset = actual.getHeight() - helperText.getBaselineOffset();
        // Layout bounds of width 40 and height 12 with baseline offset 9 give a padding of 3, so
        // the box starts 3 units further left and is 46 wide.
        return new BoundingBox(actual.getMinX() - baselineOffset, actual.getMinY(), actual.getWidth() + 2 * baselineOffset, actual.getHeight());
    }

    /**
     * Snaps a value to the nearest multiple of the step; with edge set, it then moves half a step
     * away. With step 1: 7.3 gives 7.0, or 6.5 with edge; 7.8 gives 8.0, or 8.5 with edge; -2.3
     * gives -2.0.
     */
    public double ppClamp(double pointSpaceValue, double sToPScale, boolean edge) {
        double off = (pointSpaceValue % sToPScale + sToPScale) % sToPScale; // % keeps the sign of negative values
        // An offset of exactly half a step rounds down, because the test is strictly greater.
        boolean edgeDown = off > sToPScale / 2.0d;
        return pointSpaceValue - off + (edgeDown ? sToPScale : 0) + (edge ? (edgeDown ? sToPScale / 2d : -sToPScale / 2d) : 0);
    }

    /**
     * Alignment -1,-1 is the same as the alignment drawText receives from this class's own axis
     * labels such as "-x" and "(0,0)".
     */
    public void cacheText(String key, Paint clr, double x, double y, String s) {
        cacheText(key, clr, x, y, s, -1, -1, 0d);
    }

    /**
     * Alignment 0,0 places the centre of the text box on the anchor, as traced in rawDrawText.
     */
    public void cacheTextCentered(String key, Paint clr, double x, double y, String s) {
        cacheText(key, clr, x, y, s, 0, 0, 0d);
    }

    public void cacheText(String key,
                          Paint clr,
                          double x,
                          double y,
                          String s,
                          int h,
                          int v
                          ) {
        cacheText(key, clr, x, y,  s, h, v, 0d);
    }

    //null s removes the existing element
    public void cacheText(String key,
                          Paint clr,
                          double blx,
                          double bly,
                          String s,
                          int h,
                          int v,
                          double angle) {
        if (s == null) {
            removeCachedText(key);
        } else {
            // The current draw units are stored with each entry, so drawCachedText reads x and y
            // in the units that were active when the text was cached, even if they changed since.
            cachedTextRender.put(key, new CachedTextRender(key, clr, blx, bly, h, v, s, currentDrawUnits, angle));
        }
    }

    //returns the measured text bounds in the current draw units
    public Bounds measureText(String txt,
                              double blx,
                              double bly,
                              int h,
                              int v) {
        // Measures in screen space at the mapped anchor, then maps the box back through the
        // inverse; a matrix that cannot be inverted is rethrown unchecked.
        Point2D pt = currentMatrix.transform(blx, bly);
        try {
            return currentMatrix.inverseTransform(rawMeasureText(txt, pt.getX(), pt.getY(), h, v));
        } catch (NonInvertibleTransformException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same x rule as rawDrawText; for y, with height 12 the box top is bly-12, bly-6 or
     * bly for v of -1, 0 or 1.
     */
    public Bounds rawMeasureText(String txt,
                                 double blx,
                                 double bly,
                                 int h,
                                 int v) {
        Bounds b = rawMeasureText(txt);
        double cOffx = b.getWidth() / 2.0d;
        double cOffy = b.getHeight() / 2.0d;
        double baselineComp = b.getHeight() - helperText.getBaselineOffset();
        return new BoundingBox(
                blx - cOffx - (h * cOffx) + baselineComp,
                bly - cOffy - (-v * cOffy),
                b.getWidth(), b.getHeight());
    }

    public void removeCachedText(String key) {
        cachedTextRender.remove(key);
    }

    /**
     * Entries come from a HashMap, so the order in which overlapping texts are drawn is not
     * defined; _text_gc must be set.
     */
    public void drawCachedText() {
        DrawPlanes plane = currentDrawUnits;
        for (CachedTextRender t : cachedTextRender.values()) {
            // Each entry switches to its own stored units before drawText maps its position.
            setDrawUnits(t.locUnits);
            if (t.angle != 0d) {
                Affine t0 = _text_gc.getTransform();
                Point2D pivot = currentMatrix.transform(t.x, t.y); // the text's place on the screen
                // The rotation pivots on the entry's screen anchor, added on top of the text
                // context's current transform, which is restored after the text is drawn.
                Transform angled = t0.createConcatenation(Transform.rotate(t.angle, pivot.getX(), pivot.getY()));
                _text_gc.setTransform((Affine) angled);
                drawText(_text_gc, t.clr, t.x, t.y, t.text, t.hAlign, t.vAlign);
                _text_gc.setTransform(t0);
            } else {
                drawText(_text_gc, t.clr, t.x, t.y, t.text, t.hAlign, t.vAlign);
            }
        }
        //restore the draw plane
        setDrawUnits(plane);
    }

    /**
     * Only the anchor is mapped; text size comes from the font, which is not scaled here.
     */
    public void drawText(GraphicsContext gc, Paint clr, double blx, double bly, String s, int h, int v) {
        Point2D bl = currentMatrix.transform(blx, bly);
        rawDrawText(gc, clr, bl.getX(), bl.getY(), s, h, v);
    }

    public void rawDrawText(GraphicsContext gc, Paint clr, double blx, double bly, String s, int h, int v) {
        // Measurement always uses _text_gc's font, even when drawing on another context.
        Bounds b = rawMeasureText(s);
        double cOffx = b.getWidth() / 2.0d;
        double cOffy = b.getHeight() / 2.0d;
        double baselineComp = b.getHeight() - helperText.getBaselineOffset();
        double flipcomp = b.getHeight() - baselineComp;
        // With layout width 40, height 12 and baseline offset 9, the padded box is 46 wide with a
        // descent of 3. Then h=-1 starts the text at blx+3, h=0 at blx-20 and h=1 at blx-43, so
        // the 40-wide text ends at blx-3. The baseline lands at bly-6, bly or bly+6 for v of -1, 0
        // or 1.
        rawDrawText(gc, clr, blx - cOffx - (h * cOffx) + baselineComp, bly - cOffy - (-v * cOffy) + flipcomp-baselineComp, s);
    }

    //the low level graphicscontext drawing operation
    public void rawDrawText(GraphicsContext gc, Paint clr, double x, double y, String s) {
        gc.setFill(clr);
        gc.fillText(s, x, y);
    }

    /**
     * clr must be a Color, because of the cast. Leaves are filled with the colour faded toward
     * transparent by their hardness; Color.interpolate clamps that fraction to 0..1. Every node is
     * then outlined at half strength.
     */
    public void drawConfQT(GraphicsContext gc, Paint clr, HardeningBLQTNode node, double lineWidth) {
        LinkedList<QuadTreeNode> nodes = node.all();
        LinkedList<QuadTreeNode> highlightedNodes = node.allLeaves();
        Color clr0 = (Color) clr;
        gc.setLineWidth(lineWidth);
        gc.setFill(clr0);
        Color strokeClr = Color.TRANSPARENT.interpolate(clr0, .5d);
        for (QuadTreeNode n : highlightedNodes) {
            HardeningBLQTNode h = (HardeningBLQTNode) n;
            // A leaf with hardness 0.25 is filled with the colour at a quarter of its opacity.
            fillRect(gc, Color.TRANSPARENT.interpolate(clr0, h.hardness()), n);
        }
        for (QuadTreeNode n : nodes) {
            // Outlines are drawn after all fills so they stay visible on top of them.
            strokeRect(gc, strokeClr, n, lineWidth);
        }
    }

    /**
     * Fills a dot of measPointSize and then strokes a ring of highlightPointSize around each
     * point, both in the current units.
     */
    public void highlightPoints(GraphicsContext gc, Paint highlightClr, Point2D[] flawPoints, double measPointSize, double highlightPointSize, double strokeWidth) {
        fillPoints(gc, highlightClr, flawPoints, measPointSize);
        strokePoints(gc, highlightClr, flawPoints, highlightPointSize, strokeWidth);
    }

    //draws a polyline through the points with an arrowhead on the last segment
    public void drawBentArrow(GraphicsContext gc, Paint clr, Point2D[] points, double lineWidth, double arrowWidth) {
        rawDrawBentArrow(gc, clr, transform(points), lineWidth * currentThicknessScale, arrowWidth * currentThicknessScale);
    }

    /**
     * With fewer than two points nothing is drawn; the head lies on the last segment, twice as
     * long as it is wide.
     */
    public void rawDrawBentArrow(GraphicsContext gc, Paint clr, Point2D[] points, double lineWidth, double arrowWidth) {
        if (points.length < 2) {
            return;
        }
        gc.setLineWidth(lineWidth);
        // A butt cap ends the line exactly at its endpoint, under the arrowhead; the cap stays set
        // on the context afterwards.
        gc.setLineCap(StrokeLineCap.BUTT);
        gc.setStroke(clr);
        gc.beginPath();
        gc.moveTo(points[0].getX(), points[0].getY());
        for (int i = 1; i < points.length; i++) {
            gc.lineTo(points[i].getX(), points[i].getY());
        }
        gc.stroke();
        gc.closePath();
        rawDrawArrowHead(gc, clr, points[points.length - 2], points[points.length - 1], arrowWidth * 2d, arrowWidth);
    }

    //draws a curve smoothed through the midpoints between the points, ending in an arrowhead
    public void drawCurvyArrow(GraphicsContext gc, Paint clr, Point2D[] points, double lineWidth, double arrowWidth) {
        rawDrawCurvyArrow(gc, clr, transform(points), lineWidth * currentThicknessScale, arrowWidth * currentThicknessScale);
    }

    /**
     * For points A, B and C the path runs straight from A to the midpoint of AB, curves with B as
     * its control point to the midpoint of BC, then runs straight to C.
     */
    public void rawDrawCurvyArrow(GraphicsContext gc, Paint clr, Point2D[] points, double lineWidth, double arrowWidth) {
        if (points.length < 2) {
            return;
        }
        gc.setLineWidth(lineWidth);
        gc.setLineCap(StrokeLineCap.BUTT);
        gc.setStroke(clr);
        gc.beginPath();
        gc.moveTo(points[0].getX(), points[0].getY());
        Point2D mid2 = points[0].midpoint(points[1]);
        gc.lineTo(mid2.getX(), mid2.getY());
        for (int i = 1; i < points.length - 1; i++) {
            mid2 = points[i].midpoint(points[i + 1]);
            gc.quadraticCurveTo(points[i].getX(), points[i].getY(), mid2.getX(), mid2.getY());
        }
        gc.lineTo(points[points.length - 1].getX(), points[points.length - 1].getY());
        gc.stroke();
        gc.closePath();
        // The head follows the last two points, which matches the direction of the final straight
        // piece of the curve.
        rawDrawArrowHead(gc, clr, points[points.length - 2], points[points.length - 1], arrowWidth * 2d, arrowWidth);
    }

    public void drawArrow(GraphicsContext gc, Paint clr, Point2D from, Point2D to, double lineWidth) {
        rawDrawArrow(gc, clr, currentMatrix.transform(from), currentMatrix.transform(to), lineWidth * currentThicknessScale);
    }

    /**
     * The head size comes from the line width: a width of 2 gives a head 24 long and 12 wide.
     */
    public void rawDrawArrow(GraphicsContext gc, Paint clr, Point2D from, Point2D to, double lineWidth) {
        gc.setLineWidth(lineWidth);
        gc.setLineCap(StrokeLineCap.BUTT);
        gc.setStroke(clr);
        gc.beginPath();
        gc.moveTo(from.getX(), from.getY());
        gc.lineTo(to.getX(), to.getY());
        gc.stroke();
        gc.closePath();
        rawDrawArrowHead(gc, clr, from, to, lineWidth*12d,lineWidth*6d);
    }

    /**
     * Both endpoints go through the matrix; from only sets the direction, and length and width are
     * scaled by the thickness units.
     */
    public void drawArrowHead(GraphicsContext gc, Paint clr, Point2D from, Point2D to, double length, double width) {
        rawDrawArrowHead(gc, clr, currentMatrix.transform(from), currentMatrix.transform(to),length*currentThicknessScale,width*currentThicknessScale);
    }

    /**
     * Builds a triangle with its tip at to and a base centred length units back toward from. For
     * from (0,0), to (10,0), length 4 and width 2, the corners are (6,1), (10,0) and (6,-1).
     */
    public void rawDrawArrowHead(GraphicsContext gc, Paint clr, Point2D from, Point2D to, double length, double width) {
        //draw a triangle a little back from the line to create the arrowhead
        Point2D vec = from.subtract(to);
        Point2D back = from.subtract(to).normalize().multiply(length).add(to);
        Point2D backvec = new Point2D(vec.getY(), -vec.getX()).normalize().multiply(width/2d);
        Point2D c1 = back.add(backvec);
        Point2D c2 = to;
        Point2D c3 = back.subtract(backvec);
        gc.setFill(clr);
        gc.beginPath();
        gc.moveTo(c1.getX(), c1.getY());
        gc.lineTo(c2.getX(), c2.getY());
        gc.lineTo(c3.getX(), c3.getY());
        // The triangle is only filled, not stroked.
        gc.fill();
        gc.closePath();
    }

    public void drawPolyLine(GraphicsContext gc, Color clr, Point2D[] pointSet, double lineWidth) {
        rawDrawPolyLine(gc, clr, transform(pointSet), lineWidth * currentThicknessScale);
    }

    /**
     * Unlike rawDrawPath, the line stays open, gets no vertex dots and uses round caps; an empty
     * array draws nothing.
     */
    public void rawDrawPolyLine(GraphicsContext gc, Color clr, Point2D[] pointSet, double lineWidth) {
        gc.setStroke(clr);

        gc.setLineWidth(lineWidth);
        gc.setLineCap(StrokeLineCap.ROUND);
        if (pointSet.length > 0) {
            gc.beginPath();
            gc.moveTo(pointSet[0].getX(), pointSet[0].getY());
            for (int i = 1; i < pointSet.length; i++) {
                gc.lineTo(pointSet[i].getX(), pointSet[i].getY());
            }
            gc.stroke();
        }
    }

    //padding is a fraction of the width and height, split evenly on both sides
    public Bounds grow(Bounds b, double pointSpacePadding) {
        // Width 100 with padding 0.1 moves minX back by 5 and gives width 110.
        return new BoundingBox(b.getMinX() - b.getWidth() * pointSpacePadding / 2d, b.getMinY() - b.getHeight() * pointSpacePadding / 2d, b.getWidth() * (1d + pointSpacePadding), b.getHeight() * (1d + pointSpacePadding));
    }

    /**
     * Padding is an absolute distance on every side; a negative value shrinks the box.
     */
    public Bounds pad(Bounds b, double pointSpacePadding) {
        return new BoundingBox(b.getMinX() - pointSpacePadding, b.getMinY() - pointSpacePadding, b.getWidth() + pointSpacePadding * 2d, b.getHeight() + pointSpacePadding * 2d);
    }

    public Bounds pad(Bounds b, double hPointSpacePadding, double vPointSpacePadding) {
        return new BoundingBox(b.getMinX() - hPointSpacePadding, b.getMinY() - vPointSpacePadding, b.getWidth() + hPointSpacePadding * 2d, b.getHeight() + vPointSpacePadding * 2d);
    }

    //x and z axes relative to 0,0 (point)
    public void drawClampedGridAxes(GraphicsContext gc, Paint mainClr, Paint secondaryClr, Bounds visiblePointSpaceBounds, double lineWidth) {
        // Forces Point units for the whole method and restores the caller's units at the end.
        DrawPlanes plane = currentDrawUnits;
        setDrawUnits(DrawPlanes.Point);
        double xLeft  =  visiblePointSpaceBounds.getMinX();
        double xRight =  visiblePointSpaceBounds.getMaxX();
        // yTop is the largest y and yBot the smallest.
        double yTop   =  visiblePointSpaceBounds.getMaxY();
        double yBot   =  visiblePointSpaceBounds.getMinY();
        // Absolute values keep the insets positive when the point matrix flips an axis.
        double vPToSScale = Math.abs(Matrix2DHelper.getVScale(_pToSMatrix));
        double hPToSScale = Math.abs(Matrix2DHelper.getHScale(_pToSMatrix));
        // Expresses a distance of 3 in screen units as a distance in point units along each axis.
        double hptInsetOfTextLabels = 3d / hPToSScale;
        double vptInsetOfTextLabels = 3d / vPToSScale;
        _pToSMatrix.transform(visiblePointSpaceBounds);
        //set the insets such that z and x line ends are never clipped
        Bounds textB = rawMeasureText("+A");
        // Each inset is two label gaps plus the size of a sample label, in point units, so labels
        // fit between a clamped axis and the edge.
        double vpxInset = vptInsetOfTextLabels*2d+textB.getHeight()/vPToSScale;
        double hpxInset = hptInsetOfTextLabels*2d+textB.getWidth()/hPToSScale;
        // Negative padding shrinks the visible bounds by the insets.
        Bounds pAxisBounds = pad(visiblePointSpaceBounds, -hpxInset, -vpxInset);
        double xAxisLoc = 0d;
        // xAxisLoc is a y value and yAxisLoc an x value. When 0 is outside the shrunk range the
        // axis sticks to its nearest edge: visible y from 5 to 20 with an inset of 1 puts the x
        // axis at y 6.
        if (0 < pAxisBounds.getMinY()) {
            xAxisLoc = pAxisBounds.getMinY();
        }
        if (0 > pAxisBounds.getMaxY()) {
            xAxisLoc = pAxisBounds.getMaxY();
        }
        double yAxisLoc = 0d;
        if (0 < pAxisBounds.getMinX()) {
            yAxisLoc = pAxisBounds.getMinX();
        }
        if (0 > pAxisBounds.getMaxX()) {
            yAxisLoc = pAxisBounds.getMaxX();
        }

        //draw the axes
        drawLine(gc, mainClr,
                xLeft, xAxisLoc,
                xRight, xAxisLoc,
                lineWidth);

        // Both axes span the full visible bounds, not the shrunk ones.
        drawLine(gc, mainClr,
                yAxisLoc, yTop,
                yAxisLoc, yBot,
                lineWidth);

        //axis labels
        drawText(gc, mainClr, xRight - hptInsetOfTextLabels, xAxisLoc + vptInsetOfTextLabels, "+x", 1, -1);
        // "+x" is right-aligned at the right edge with h=1; the other labels use h=-1.
        drawText(gc, mainClr, xLeft + hptInsetOfTextLabels, xAxisLoc + vptInsetOfTextLabels, "-x", -1, -1);
        drawText(gc, mainClr, yAxisLoc + hptInsetOfTextLabels, yTop - vptInsetOfTextLabels, "+z", -1, 1);
        drawText(gc, mainClr, yAxisLoc + hptInsetOfTextLabels, yBot + vptInsetOfTextLabels, "-z", -1, -1);

        //arrowheads
        double arrowLength = lineWidth * 7d;
        // Each head points from the axes' crossing toward an axis end pulled in by two label gaps;
        // its length and width are both seven line widths before thickness scaling.
        drawArrowHead(gc, mainClr, new Point2D(yAxisLoc,xAxisLoc), new Point2D(yAxisLoc, yTop-2d*vptInsetOfTextLabels),arrowLength, arrowLength);
        drawArrowHead(gc, mainClr, new Point2D(yAxisLoc,xAxisLoc), new Point2D(yAxisLoc, yBot+2d*vptInsetOfTextLabels),arrowLength, arrowLength);
        drawArrowHead(gc, mainClr, new Point2D(yAxisLoc,xAxisLoc), new Point2D(xRight-2d*hptInsetOfTextLabels, xAxisLoc),arrowLength, arrowLength);
        drawArrowHead(gc, mainClr, new Point2D(yAxisLoc,xAxisLoc), new Point2D(xLeft+2d*hptInsetOfTextLabels, xAxisLoc),arrowLength, arrowLength);

        //origin if appropriate
        if (yAxisLoc < pAxisBounds.getMaxX() && yAxisLoc > pAxisBounds.getMinX() && xAxisLoc > pAxisBounds.getMinY() && xAxisLoc < pAxisBounds.getMaxY()) {
            // Only drawn when the crossing lies strictly inside the shrunk bounds, so an axis
            // clamped to an edge gets no origin marker; a 4-unit dot in the secondary colour on a
            // 6-unit dot leaves a ring.
            drawPoint(gc, mainClr, yAxisLoc, xAxisLoc, 6d);
            drawPoint(gc, secondaryClr, yAxisLoc, xAxisLoc, 4d);
            drawText(gc, mainClr, yAxisLoc, xAxisLoc, "(0,0)", -1, -1);
        }
        //restore the draw plane
        setDrawUnits(plane);
    }

    //x and z axes relative to 0,0 (point)
    public void drawGridAxes(GraphicsContext gc, Paint mainClr, Paint secondaryClr, Bounds visiblePointSpaceBounds, double lineWidth) {
        // Unlike drawClampedGridAxes, each axis is drawn only when zero lies strictly inside the
        // visible range, and it is never moved to an edge.
        DrawPlanes plane = currentDrawUnits;
        double xLeft  =  visiblePointSpaceBounds.getMinX();
        double xRight =  visiblePointSpaceBounds.getMaxX();
        double yTop   =  visiblePointSpaceBounds.getMaxY();
        double yBot   =  visiblePointSpaceBounds.getMinY();
        // Screen bounds and the screen origin place the labels with fixed screen offsets of 6.
        Bounds sVisibleBounds = _pToSMatrix.transform(visiblePointSpaceBounds);
        Point2D sOrigin = _pToSMatrix.transform(0d, 0d); // the labels stand beside the axes
        boolean showXAxis = visiblePointSpaceBounds.getMinY() < 0 && visiblePointSpaceBounds.getMaxY() > 0;
        boolean showYAxis = visiblePointSpaceBounds.getMinX() < 0 && visiblePointSpaceBounds.getMaxX() > 0;
        if (showXAxis) {
            setDrawUnits(DrawPlanes.Point);
            drawLine(gc, mainClr,
                    xLeft, 0d,
                    xRight, 0d,
                    lineWidth);
            // The raw call skips the matrix, so these positions are already in screen units.
            rawDrawText(gc, mainClr, sVisibleBounds.getMaxX() - 6d, sOrigin.getY() - 6d, "+x", 1, 1);
            rawDrawText(gc, mainClr, sVisibleBounds.getMinX() + 6d, sOrigin.getY() - 6d, "-x", -1, 1);
        }
        if (showYAxis) {
            setDrawUnits(DrawPlanes.Point);
            drawLine(gc, mainClr,
                    0d, yTop,
                    0d, yBot,
                    lineWidth);
            rawDrawText(gc, mainClr, sOrigin.getX() + 6d, sVisibleBounds.getMaxY() - 6d, "+z", -1, 1);
            rawDrawText(gc, mainClr, sOrigin.getX() + 6d, sVisibleBounds.getMinY() + 6d, "-z", -1, -1);
        }
        if (showXAxis && showYAxis) {
            setDrawUnits(DrawPlanes.Point);
            drawPoint(gc, mainClr, 0d, 0d, 6d);
            drawPoint(gc, secondaryClr, 0d, 0d, 4d);
        }
        // Restores the caller's units, which the branches above may have changed to Point.
        setDrawUnits(plane);
    }
    //should take care of aligning to the points spacing
    public void drawGridBG(GraphicsContext gc, Paint bgClr, Paint secondaryClr, Bounds visiblePointSpaceBounds, double unitsPerGridLine, double lineWidth) {
        // The grid is laid out in the caller's current units, while the background uses Point
        // units.
        DrawPlanes plane = currentDrawUnits;
        try {
            // Maps the visible point bounds to screen and then back through the inverse of the
            // current matrix, giving the visible area in the current units.
            Bounds visibleSpaceBounds = currentMatrix.inverseTransform(_pToSMatrix.transform(visiblePointSpaceBounds));
            //grid lines start at the multiple of unitsPerGridLine nearest the visible minimum
            double gridLineHCount = Math.ceil(visibleSpaceBounds.getWidth() / unitsPerGridLine);
            double gridLineVCount = Math.ceil(visibleSpaceBounds.getHeight()/ unitsPerGridLine);
            double minx = visibleSpaceBounds.getMinX();
            double miny = visibleSpaceBounds.getMinY();
            double xPos = minx - unitsPerGridLine;
            double yPos = miny - unitsPerGridLine;
            double yTop = visibleSpaceBounds.getMinY();
            double yBot = visibleSpaceBounds.getMaxY();
            double xLeft = visibleSpaceBounds.getMinX();
            double xRight = visibleSpaceBounds.getMaxX();
            // The background is filled in Point units; the caller's units come back before the
            // lines are drawn.
            setDrawUnits(DrawPlanes.Point);
            fillRect(gc, bgClr, visiblePointSpaceBounds);
            setDrawUnits(plane);

            for (int x = 0; x <= gridLineHCount; x++) {
                // Java's % keeps the sign of minx: minx 13 with spacing 5 gives lines at 10, 15,
                // 20 and so on, while minx -13 starts at -10.
                xPos = minx - (minx % unitsPerGridLine) + x * unitsPerGridLine;
                //clamp point space coordinates to screenspace
                xPos = ppClamp(xPos, 1d/currentMatrixScale, false);
                // The step 1/currentMatrixScale is one screen unit in current units, so each line
                // snaps to a whole screen unit: with scale 4 the step is 0.25 and 10.3 becomes
                // 10.25.
                drawLine(gc, secondaryClr,
                        xPos, yTop,
                        xPos, yBot,
                        lineWidth);
            }
            for (int y = 0; y <= gridLineVCount; y++) {
                yPos = miny - (miny % unitsPerGridLine) + y * unitsPerGridLine;
                yPos = ppClamp(yPos, 1d/currentMatrixScale, false);
                drawLine(gc, secondaryClr,
                        xLeft, yPos,
                        xRight, yPos,
                        lineWidth);
            }
        } catch (Exception ex) {
            // Any exception, not only a failed inversion, lands here; the lines drawn up to that
            // point stay.
            log.info("couldn't invert the transforms");
        }
        // Runs on both the normal path and the exception path, so the caller's units are always
        // restored.
        setDrawUnits(plane);
    }

    /**
     * The size is multiplied by currentMatrixScale, so a size of 12 becomes 24 when that scale is
     * 2.
     */
    public void setFont(GraphicsContext gc, String fontName, double fontSize) {
        //scale the font size by the current draw units
        gc.setFont(new Font(fontName, fontSize * currentMatrixScale));
    }
}
