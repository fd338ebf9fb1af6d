package miviRia.uihelpers;

//the different drawing planes.
//Screen represents the fully zoomed out view. it is only used directly to the screen and handles camera scaling.
//Pixel represents pixel aligned coordinates from within the sub viewport.
//Real represents the units of vector art created from a coordinate system set by a orthographic or perpective camera. it is the units of the vectors.
//Normal represents units that are normalized to the sub viewport width, but to the aspect ratio of the sub viewport.
//Percent represents units that are normalized to the sub viewport width and the sub viewport height.
public enum DrawPlanes {
	/**
	 * Declaration order sets ordinal() and compareTo order, so reordering the constants changes
	 * both.
	 */
	Screen,
	Pixel,
	Normal,
	Percent,
	Point,
	Real
}
