/*
 * Pan-and-zoom drawing surface that stacks FXML-loaded canvas layers and maps between screen
 * pixels, a unit normal square and a point space whose bounds subclasses supply. updateMatrices
 * chains point to normal, the pan/zoom matrix, normal to screen, then a vertical flip about the
 * screen centre, and passes the results to the shared RenderHelper. Pan, zoom, resize and click
 * handlers change pzMatrix or the clicked spots, rebuild the matrices, then redraw the background
 * and foreground. Matrices stay null until the pane has a non-zero size and point bounds exist, so
 * render paths retry the calculation first and return if it still fails.
 */
package miviRia.controls.canvas;

import miviRia.uihelpers.DrawPlanes;
import miviRia.uihelpers.FXMLHelper;
import miviRia.uihelpers.Matrix2DHelper;
import miviRia.uihelpers.RenderHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.transform.Affine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PZCanvas extends GridPane implements Initializable{

	/**
	 * The anonymous class resolves to this enclosing class, so the logger is named after PZCanvas.
	 */
	private static final Logger log = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass().getName());

	
	@FXML
	private ResizableCanvas bgLayer;
	
	@FXML
	private ResizableCanvas fgLayer;
	
	@FXML
	private ResizableCanvas textLayer;
	
	@FXML
	protected Pane controlLayer;
	
	@FXML
	protected GridPane pzGrid;
	
	/**
	 * These transforms are rebuilt together by updateMatrices and stay null until it first
	 * succeeds with a non-zero size and non-null point bounds.
	 */
	protected Affine screenToPointMatrix;
	protected Affine pointToScreenMatrix;
	protected Affine screenToNormalMatrix;
	protected Affine pointToNormalMatrix;
	protected Affine screenFlipMatrix;
	
	private Affine pointFlipMatrix;
	/**
	 * Pan/zoom applied in normal space, between point-to-normal and normal-to-screen; reset to
	 * identity by absolute pz calls.
	 */
	protected Affine pzMatrix;
	
	public GraphicsContext _bg_GC;
	public GraphicsContext _text_GC;
	
	public RenderHelper renderHelper;
	private Affine normalFlipMatrix;
	
    /**
     * Subclasses can override this to supply their own helper; it runs in the constructor before
     * the FXML load.
     */
    protected RenderHelper getRenderHelperInstance() {
		return new RenderHelper();
	}
	
	
	public boolean showAxes = true;
	public boolean showClampedAxes = true;
	public boolean scaleToFit = true;
	
	
	
	/**
	 * Per-layer canvas, its graphics context and default point size, line width and colour used
	 * when drawing to it.
	 */
	public class CanvasInfo
	{
		public ResizableCanvas canvas;
		public GraphicsContext gc;
		public Double pointSize = 2.0;
		public Double lineWidth = 1.0;
		public Color clr = Color.WHITE;
		public String name;
	}
	/**
	 * Keyed by layer name; "bg", "fg" and "txt" are registered at construction, others through
	 * addLayer.
	 */
	public HashMap<String, CanvasInfo> layers = new HashMap<String, CanvasInfo>();
	
	private Bounds pointSpaceBounds; // maybe this should be calculated...
	public double sToPScale = 1;
	
	
	/**
	 * Fraction passed to renderHelper.grow to enlarge the point bounds before they are mapped to
	 * the normal square.
	 */
	protected double pointSpacePadding = .2;
	protected double fontSize = 14; 
	
	public String fontName = "Cascadia Mono";
	
	
	/**
	 * Passed to renderHelper.setDrawUnits before the grid is drawn, so gridUnit is measured in
	 * this plane.
	 */
	public DrawPlanes gridUnits = DrawPlanes.Point;
	public double gridUnit = 1;
	
	protected boolean showClickedSpots = true;
	protected ArrayList<Point2D> clickedSpots = new ArrayList<Point2D>();
	
	public PZCanvas() {
		
		pzMatrix = new Affine();
		// Created before the FXML load so it already exists when initialize runs during that load.
		this.renderHelper = getRenderHelperInstance();
		// The load injects the @FXML layer fields, which addOriginalLayers reads next.
		FXMLHelper.loadFXMLWithExistingController("/PZCanvas.fxml",  this, this); 
		 
		addOriginalLayers();
		
		// Clicks on the top control layer are converted to point space and recorded by clickEvent.
		this.controlLayer.getChildren().clear();
		this.controlLayer.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				clickEvent(event);
			}
		});
	}
	/**
	 * Both start at 0, so the first layout with a real size counts as a change and builds the
	 * matrices.
	 */
	double prevW, prevH;
	@Override
	protected void updateBounds() {
		super.updateBounds();
		if(prevW != this.getWidth() || prevH != this.getHeight()) {
			this.sizeChanged();
		}
		prevW = this.getWidth();
		prevH = this.getHeight();
	}
	/**
	 * Matrices must be rebuilt before rendering, since both render paths use pointToScreenMatrix.
	 */
	protected void sizeChanged() {
		updateMatrices();
		renderBG();
		renderFG();
	}
	/**
	 * The new canvas is inserted just before controlLayer in the layers' shared parent, so it
	 * draws above existing layers but stays below the pane that receives clicks. A duplicate name
	 * replaces the map entry without removing the earlier canvas from the pane.
	 */
	public CanvasInfo addLayer(String name) {
		CanvasInfo layer = null;
		this.layers.put(name, layer = new CanvasInfo());
		layer.name = name;
		layer.canvas = new ResizableCanvas();
		
		Pane layersPane = (Pane) this.fgLayer.getParent();
		ObservableList<Node> lpKids = layersPane.getChildren();
		lpKids.add(lpKids.indexOf(this.controlLayer), layer.canvas);
		
		layer.gc = layer.canvas.getGraphicsContext2D();
		layer.canvas.setScaleY(1);
		return layer;
	}
	private void addOriginalLayers() {
		CanvasInfo bg = null;
		this.layers.put("bg", bg = new CanvasInfo());
		bg.name = "bg";
		bg.canvas = this.bgLayer;
		bg.gc = this.bgLayer.getGraphicsContext2D();
		this.bgLayer.setScaleY(1);
		this._bg_GC = bg.gc;
		
		CanvasInfo fg = null;
		this.layers.put("fg", fg = new CanvasInfo());
		fg.name = "fg";
		fg.canvas = this.fgLayer;
		fg.gc = this.fgLayer.getGraphicsContext2D();
		this.fgLayer.setScaleY(1);
		
		
		CanvasInfo txt = null;
		this.layers.put("txt", txt = new CanvasInfo());
		txt.name = "txt";
		txt.canvas = this.textLayer;
		txt.gc = this.textLayer.getGraphicsContext2D();
		this._text_GC = txt.gc;
	}public void initialize(URL location, ResourceBundle resources) {
		
		calculatePointSpaceBoundsWOUIRefresh();
	}
	protected void layoutChildren() {
		super.layoutChildren();
		
		// Retries on each layout until a size is known and the matrices exist.
		if(this.screenToPointMatrix == null) {
			calculatePointSpaceBoundsWOUIRefresh();
		}
	}
	private void clickEvent(MouseEvent event) {
		try{
		
			Point2D p = new Point2D(event.getX(), event.getY());
			log.info(p + " click");
			// Throws if screenToPointMatrix is still null; the catch below logs instead of
			// recording the click.
			p = screenToPointMatrix.transform(p);

			clickedSpots.add(p);
			log.info(p + " point space");
			
			renderFG();
		} catch(Exception e) {
			log.warn("cannot place point without point space bounds set", e);
		}
		
	}

	private void renderBG() {
		// Bounds are computed lazily; if the pane still has no size or bounds, the matrix stays
		// null and nothing is drawn.
		if(this.pointToScreenMatrix == null) {
			this.calculatePointSpaceBoundsWOUIRefresh();
		}
		if(this.pointToScreenMatrix == null) {
			return;
		}
		
		var visiblePointSpaceBounds = this.getVisiblePointBounds();
		
		this.renderHelper.setDrawUnits(gridUnits);
		this.renderHelper.setThicknessUnits(DrawPlanes.Pixel);
		
		
		// Only the background layer is cleared here; foreground layers are cleared by renderFG.
		this._bg_GC.clearRect(0, 0, this.getWidth(), this.getHeight());
		this.renderHelper.drawGridBG(this._bg_GC, Color.color(0.01, 0.02, 0.1), Color.color(0.03, 0.06, 0.3), visiblePointSpaceBounds, gridUnit, 1);
		
		if(this.showAxes) {
			if(this.showClampedAxes) {
				this.renderHelper.drawClampedGridAxes(this._bg_GC, Color.WHITE, Color.color(0.01, 0.02, 0.1), visiblePointSpaceBounds, 1);
			}
			else {
				this.renderHelper.drawGridAxes(this._bg_GC, Color.WHITE, Color.color(0.01, 0.02, 0.1), visiblePointSpaceBounds, 1);
			}
		}
	}
	/**
	 * Guards renderFG against re-entry while drawFG or the helper is drawing.
	 */
	boolean alreadyRendering = false; 
	protected void renderFG() {
		if(this.pointToScreenMatrix == null) {
			this.calculatePointSpaceBoundsWOUIRefresh();
		}
		if(this.pointToScreenMatrix == null) {
			return;
		}
		if(!alreadyRendering) {
			alreadyRendering = true;
			
			// clear what needs to be cleared
			for(var c : this.layers.values()) {
				if(c.name != "bg") {
					c.gc.clearRect(0, 0, this.getWidth(), this.getHeight());
				}
			}
			
			// Order sets stacking within a layer: clicked spots, then subclass drawing, then
			// cached text last.
			if(showClickedSpots)drawClickedSpots();
			drawFG();
			this.renderHelper.drawCachedText();
			alreadyRendering = false;
		}
		
	}
	/**
	 * Draw the foreground stuff specific to the visualization of the Matrix plane
	 */
	public void drawFG() {
		
	}
	/**
	 * Spots were stored in point space; drawPoint receives point coordinates, relying on the
	 * helper's plane matrices to map them.
	 */
	private void drawClickedSpots() {
		
		var fg = this.layers.get("fg");
		for(Point2D p : this.clickedSpots) {
			this.renderHelper.drawPoint(fg.gc, fg.clr, p.getX(), p.getY(), fg.pointSize);
		}
	}
	/**
	 * Appended to one cached label so each run shows a different count.
	 */
	int textFlippingTestRuns = 0;
	private void textFlippingTest() {
		// GC
		var txt = this.layers.get("txt");
		
		// Bounds
		var b = getVisiblePointBounds();
		
		
		var fg = this.layers.get("fg");
		
		// Lines - Visible, PSB and origin
		fg.lineWidth = 3.0;
		this.renderHelper.strokeRect(fg.gc, Color.RED, b, fg.lineWidth);
		this.renderHelper.strokeRect(fg.gc, Color.RED, new BoundingBox(0,0,1,1), fg.lineWidth);
		this.renderHelper.strokeRect(fg.gc, Color.BLUE, this.pointSpaceBounds, fg.lineWidth);
		// sToPScale converts pixels to point units, so this box spans 20 by 20 screen pixels.
		this.renderHelper.strokeRect(fg.gc, Color.RED, new BoundingBox(0,0, 20 * this.sToPScale ,20 * this.sToPScale), fg.lineWidth);
		
		this.renderHelper.cacheText("vbounds", Color.RED, b.getMinX(), b.getMaxY(), "Visible Space Point Bounds", -1, 1);
		this.renderHelper.cacheText("pbounds", Color.BLUE, this.pointSpaceBounds.getMinX(), this.pointSpaceBounds.getMaxY(), "Point Space Bounds", -1, 1);
		this.renderHelper.cacheText("pointunit", Color.RED, 0, 1, "0,0 to 1,1 Point Bounds", -1, 1);
		this.renderHelper.cacheText("screenunit", Color.RED, 0, 20 * this.sToPScale, "0,0 to 20,20 Pixel Bounds", -1, -1);
		
		// Test Lines
		Point2D v1 = new Point2D(b.getMinX() + b.getWidth() / 4 * 3, b.getMaxY());
		Point2D v2 = new Point2D(b.getMinX() + b.getWidth() / 4 * 3, b.getMinY() + b.getHeight() / 4 * 3);
		this.renderHelper.drawText(txt.gc, Color.YELLOW, v1.getX(), v1.getY(), "50%, -100%", -1, -1);
		
		Point2D h1 = new Point2D(b.getMinX(), b.getMinY() + b.getHeight() / 4 * 3);
		Point2D h2 = new Point2D(b.getMaxX(), b.getMinY() + b.getHeight() / 4 * 3);
		var tl = new Point2D(b.getMinX(), b.getMinY());
		log.info("test test bounds " + b);
		this.renderHelper.drawLine(txt.gc, Color.YELLOW, v1.getX(), v1.getY(), v2.getX(), v2.getY(), 3);
		this.renderHelper.drawLine(txt.gc, Color.YELLOW, h1.getX(), h1.getY(), h2.getX(), h2.getY(), 3);
		log.info("tl ogpoint " + tl);
		
		// Mirrors each test point vertically about the centre of the padded point bounds.
		var v12 = pointFlipMatrix.transform(v1);
		var v22 = pointFlipMatrix.transform(v2);
		var h12 = pointFlipMatrix.transform(h1);
		var h22 = pointFlipMatrix.transform(h2);
		var tl2 = pointFlipMatrix.transform(tl);
		
		
		this.renderHelper.drawLine(txt.gc, Color.RED, v12.getX(), v12.getY(), v22.getX(), v22.getY(), 2);
		this.renderHelper.drawLine(txt.gc, Color.RED, h12.getX(), h12.getY(), h22.getX(), h22.getY(), 2);
		log.info("tl flipped " + tl2);
		
		
		// Flipping twice about the same centre restores the original points, so the black lines
		// should lie over the yellow ones.
		var v13 = pointFlipMatrix.transform(v12);
		var v23 = pointFlipMatrix.transform(v22);
		var h13 = pointFlipMatrix.transform(h12);
		var h23 = pointFlipMatrix.transform(h22);
		var tl3 = pointFlipMatrix.transform(tl2);
		
		
		this.renderHelper.drawLine(txt.gc, Color.BLACK, v13.getX(), v13.getY(), v23.getX(), v23.getY(), 1);
		this.renderHelper.drawLine(txt.gc, Color.BLACK, h13.getX(), h13.getY(), h23.getX(), h23.getY(), 1);
		log.info("tlflipflop " + tl3);
		
		this.renderHelper.drawText(txt.gc, Color.WHITE, v12.getX(), v12.getY(), "hi there(just below cutoff)", -1, 1);
		this.renderHelper.cacheText("what up homie", Color.WHITE, v1.getX(), v1.getY(), "hi there(half cutoff)", -1, 0);
		this.renderHelper.cacheText("why hello", Color.WHITE, v2.getX(), v2.getY(), "Why hello up there...(i don't move)" + (textFlippingTestRuns++), -1, 1);
		
		// The last two numbers pick the text anchor in x and y from -1 to 1; the nine labels share
		// one point to show every combination.
		this.renderHelper.cacheText("anchored br", Color.WHITE, v22.getX(), v22.getY() , "0", 1, -1);
		
		this.renderHelper.cacheText("anchored bc", Color.WHITE, v22.getX(), v22.getY() , "1", 0, -1);
		
		this.renderHelper.cacheText("anchored bl", Color.WHITE, v22.getX(), v22.getY() , "2");
		
		this.renderHelper.cacheText("anchored cr", Color.WHITE, v22.getX(), v22.getY() , "3", 1, 0);
		
		this.renderHelper.cacheText("anchored cc", Color.WHITE, v22.getX(), v22.getY() , "4", 0, 0);
		
		this.renderHelper.cacheText("anchored cl", Color.WHITE, v22.getX(), v22.getY() , "5", -1, 0);

		this.renderHelper.cacheText("anchored tr", Color.WHITE, v22.getX(), v22.getY() , "6", + 1, +1);
		
		this.renderHelper.cacheText("anchored tc", Color.WHITE, v22.getX(), v22.getY() , "7", 0, + 1);
		
		this.renderHelper.cacheText("anchored tl", Color.WHITE, v22.getX(), v22.getY() , "8", -1, +1);
	}
	public void updateMatrices() {
		try {
			
			// A zero size or missing bounds would give a degenerate bridge that cannot be
			// inverted, so the old matrices are kept.
			if(this.getWidth() == 0 || this.getHeight() == 0 || this.pointSpaceBounds == null) {
				return;
			}
			var normalSpace = new BoundingBox(0,0,1,1);
			
			var screenBounds = new BoundingBox(0, 0, this.getWidth(), this.getHeight());
			
			var pointBounds = this.renderHelper.grow(this.pointSpaceBounds,  this.pointSpacePadding);
			
			Affine nToSMatrix;
			Affine pToNMatrix;
			BoundingBox realBounds = null;
			if(this.scaleToFit) {
				// Fit and stretch choose between the two Matrix2DHelper bridges; the fit branch
				// inverts both results, the stretch branch only the screen one.
				nToSMatrix = Matrix2DHelper.bridgeViewportsFit(screenBounds, normalSpace).createInverse();
				pToNMatrix = Matrix2DHelper.bridgeViewportsFit(normalSpace, pointBounds).createInverse();
			}
			else {
				nToSMatrix = Matrix2DHelper.bridgeViewportsStretch(screenBounds, normalSpace).createInverse();
				pToNMatrix = Matrix2DHelper.bridgeViewportsStretch(pointBounds, normalSpace);
			}
			var flipMatrix = new Affine();
			
			// Mirrors y about the screen centre: with height 400, y 0 becomes -200, then 200, then
			// 400.
			flipMatrix.prependTranslation(-screenBounds.getCenterX(), -screenBounds.getCenterY());
			flipMatrix.prependScale(1,-1);
			flipMatrix.prependTranslation(screenBounds.getCenterX(), screenBounds.getCenterY());
			
			
			Affine sToSMatrix = new Affine();
			sToSMatrix.prepend(flipMatrix);

			// Appending makes pzMatrix act first, in normal space, before the normal-to-screen
			// mapping; prepending the flip makes it act last.
			nToSMatrix.append(pzMatrix); 
			
			nToSMatrix.prepend(flipMatrix);
			
			// use pToS for translation point space directly to screen space
			Affine pToSMatrix = new Affine();
			pToSMatrix.prepend(pToNMatrix);
			
			
			
			// Resulting order for a point: point to normal, pan/zoom, normal to screen, flip.
			pToSMatrix.prepend(nToSMatrix);
			
			this.renderHelper.updatePlaneMatrices(sToSMatrix, pToSMatrix, nToSMatrix, null);
			
			this.renderHelper.setDrawUnits(DrawPlanes.Pixel);
		
			
			// apply font size to all text outlets
			for(var c : this.layers.values()) {
				// Fonts are reapplied on every rebuild so each layer, including those added later,
				// uses the current fontName and fontSize.
				renderHelper.setFont(c.gc, this.fontName, this.fontSize);
			}
			
			this.renderHelper.setTextGraphicsContext(this._text_GC);
			var txt = this.layers.get("txt");
			txt.gc.setFill(Color.WHITE);
			txt.gc.setStroke(Color.WHITE);
			
			
			var nFlipMatrix = new Affine();
			
			nFlipMatrix.prependTranslation(-normalSpace.getCenterX(), -normalSpace.getCenterY());
			nFlipMatrix.prependScale(1,-1);
			nFlipMatrix.prependTranslation(normalSpace.getCenterX(), normalSpace.getCenterY());
			
			
			var pFlipMatrix = new Affine();
			
			pFlipMatrix.prependTranslation(-pointBounds.getCenterX(), -pointBounds.getCenterY());
			pFlipMatrix.prependScale(1,-1);
			pFlipMatrix.prependTranslation(pointBounds.getCenterX(), pointBounds.getCenterY());
			
			this.normalFlipMatrix = nFlipMatrix;
			this.pointFlipMatrix = pFlipMatrix;
			
			// Inverting pToS gives the screen-to-point mapping used for clicks and visible bounds.
			this.screenToPointMatrix = pToSMatrix.createInverse();
			this.pointToScreenMatrix = pToSMatrix;
			
			this.screenToNormalMatrix = nToSMatrix.createInverse();
			this.pointToNormalMatrix = pToNMatrix;
			
			this.screenFlipMatrix = flipMatrix;
			
			// Screen-to-point scale, used to express pixel sizes in point units.
			this.sToPScale = Matrix2DHelper.getScale(this.screenToPointMatrix);
			this.sanityCheck();
			
		}
		catch(Exception ex) {
			log.info("Could not invert matrices");
		}
	}
	private void sanityCheck() {
		double w = this.getWidth();
		double h = this.getHeight();
		this.screenToNormalMatrix.transform(w, h);
		
		Point2D flip1 = this.renderHelper._sToSMatrix.transform(w, h);
		
		// The flip should send the bottom-right screen corner (w, h) to (w, 0).
		if (flip1.getY() != 0 || flip1.getX() != w) {
			log.info("screen flip seems off");
		}
		
		var zeroPZ = pzMatrix.transform(Point2D.ZERO).subtract(Point2D.ZERO).magnitude() == 0;
		// Checked only when wider than tall and pzMatrix leaves the origin in place; normal (1, 1)
		// should then land on screen y 0.
		if(w > h && zeroPZ) {
			Point2D flip2 = this.renderHelper._nToSMatrix.transform(1, 1);
			
			if (Math.abs(flip2.getY()) > .000001) {
				log.info("normal to screen flip seems off");
			}
		}
		
		
		
		
	}
	public Point2D screenToPoint(Point2D point) {
		return this.screenToPointMatrix.transform(point);
	}
	protected BoundingBox getBounds(Point2D[] points) {
		// An empty array leaves mins at +infinity and maxes at -infinity, giving negative-infinite
		// width and height.
		double minx = Double.POSITIVE_INFINITY, maxx = Double.NEGATIVE_INFINITY, miny = Double.POSITIVE_INFINITY, maxy = Double.NEGATIVE_INFINITY;
		for(var p : points) {
			if(p.getX() < minx) {
				minx = p.getX();
			}
			if(p.getX() > maxx) {
				maxx = p.getX();
			}
			if(p.getY() < miny) {
				miny = p.getY();
			}
			if(p.getY() > maxy) {
				maxy = p.getY();
			}
		}
		return new BoundingBox(minx, miny, maxx-minx, maxy-miny);
	}
	
	public void resetPZ() {
		 // Absolute call with scale 1 discards all pan and zoom.
		 this.pz(0,0,1,false);
	}
	@FXML
	public void panReset() {
		
		// Keeps the current zoom but rebuilds pzMatrix from identity, which drops the pan.
		var scale = Matrix2DHelper.getScale(this.pzMatrix);
		this.pz(0,0,scale,false);
	}
	
	
	@FXML
	public void zoomReset() {
		// take the relative screen offset and undo it.
		// - relative cursor position -> screen offset
		// - screen offset -> translate pz to offset
		var offset = this.pzMatrix.transform(this.screenToNormalMatrix.transform(this.getWidth()/2, this.getHeight()/2));
		this.pzMatrix.prependTranslation(-offset.getX(), -offset.getY());
		// Scaling by the reciprocal of the current scale returns it to 1, for example 2 times 0.5.
		double scale = 1 / Matrix2DHelper.getScale(this.pzMatrix);
		this.pzMatrix.prependScale(scale, scale);
		
		this.pzMatrix.prependTranslation(offset.getX(), offset.getY());
		// Relative call with no change, used only to redraw.
		this.pz(0,0,1,true);
	}
	public void fitPZ() {
		this.fitPZWOUIRefresh();
		this.renderBG();
		this.renderFG();
	}

	/**
	 * Requires pointSpaceBounds and pointToNormalMatrix to be set. With normal bounds centred at
	 * (0.3, 0.4), width 0.5 and height 0.25, this pans by (0.2, 0.1) and zooms by 2 so the larger
	 * side fills the unit square.
	 */
	public void fitPZWOUIRefresh() {
		// get point bounds in normal space and pz
		var b = this.pointSpaceBounds;
		var nb = this.pointToNormalMatrix.transform(b);
		this.pzWOUIRefresh(0.5 - nb.getCenterX(), 0.5 - nb.getCenterY(), 1 / Math.max(nb.getWidth(), nb.getHeight()), false);
	}
	@FXML
	public void panLeft() {
		// Pan amounts are in normal units, so 0.1 is a tenth of the unit square.
		this.pz(0.1,0,1,true);
	}
	@FXML
	public void panRight() {
		this.pz(-.1,0,1,true);
	}
	@FXML
	public void panUp() {
		this.pz(0, -.1, 1, true);
	}
	@FXML
	public void panDown() {
		this.pz(0, .1, 1, true);
	}
	@FXML
	public void zoomIn() {
		this.pz(0,0,1.1,true);
	}

	@FXML
	public void zoomOut() {
		this.pz(0,0,.9,true);
	}
	
	public void calculatePointSpaceBounds() {
		this.calculatePointSpaceBoundsWOUIRefresh();
		if(this.pointToScreenMatrix != null) {
			this.renderBG();
			this.renderFG();
			
		}
	}
	public void calculatePointSpaceBoundsWOUIRefresh() {
		// Null is passed as the default, so the base hook leaves bounds null and updateMatrices
		// returns early.
		this.pointSpaceBounds = null;
		this.pointSpaceBounds = this.calculatePointSpaceBounds(this.pointSpaceBounds);
		this.updateMatrices();
		
		this.pointSpaceChanged();
	}
	protected void pointSpaceChanged() {}
	/**
	 * Override point: return the point-space bounds to display; the given default is always null
	 * here.
	 */
	protected Bounds calculatePointSpaceBounds(Bounds defaultBounds) {
		
		return defaultBounds;
	}
	
	public void pz(double panX, double panY, double scale, boolean relative) {
		this.pzWOUIRefresh(panX, panY, scale, relative);
		this.renderBG();
		this.renderFG();
	}
	public void pzWOUIRefresh(double panX, double panY, double scale, boolean relative) {
		// An absolute call resets pzMatrix and rebuilds the matrices first, so the centre below is
		// measured without the old pan/zoom.
		if(!relative) {
			this.pzMatrix = new Affine();
			updateMatrices();
		}
		
		// the centre of the view, in the normal space after pzMatrix
		var sc = pzMatrix.transform(screenToNormalMatrix.transform(this.getWidth()/2, this.getHeight()/2));
		// Pan is applied first, then the zoom is taken about the view centre sc so that point
		// stays fixed on screen.
		this.pzMatrix.prependTranslation(panX, panY);
		this.pzMatrix.prependTranslation(-sc.getX(), -sc.getY());
		this.pzMatrix.prependScale(scale, scale);
		this.pzMatrix.prependTranslation(sc.getX(), sc.getY());
		updateMatrices();
	}
	protected BoundingBox getVisiblePointBounds() {
		double screenw = this.getWidth();
		double screenh = this.getHeight();
		
		Point2D p1 = this.screenToPointMatrix.transform(0, 0);
		Point2D p2 = this.screenToPointMatrix.transform(screenw, screenh);
		// Min and max are needed because the flip makes screen top map to the larger point y.
		double minx = Math.min(p1.getX(), p2.getX()), maxx = Math.max(p1.getX(), p2.getX());
		double miny = Math.min(p1.getY(), p2.getY()), maxy = Math.max(p1.getY(), p2.getY());
		return new BoundingBox(minx, miny, maxx-minx, maxy-miny);
	}
}
