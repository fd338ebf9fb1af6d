/*
 * A mutable point with public coordinates; distances are Euclidean, taken with Math.hypot, which
 * avoids overflow when squaring the differences.
 */
package structures.geometry;

public class Point2D {
    public double x;
    public double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double distance(double x, double y) {
        return Math.hypot(this.x - x, this.y - y);
    }

    public double distance(Point2D other) {
        return distance(other.x, other.y);
    }
}
