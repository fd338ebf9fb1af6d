/*
 * Tests points and rectangles against a mutable rectangle kept as a minimum corner plus a size;
 * every comparison is inclusive, so shapes that only touch still intersect.
 */
package structures.geometry;

/**
 * An axis aligned rectangle; its edges count as inside.
 */
public class Rectangle2D {
    public double minX;
    public double minY;
    public double width;
    public double height;

    public Rectangle2D(double x, double y, double width, double height) {
        this.minX = x;
        this.minY = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(Point2D p) {
        return p.x >= minX && p.x <= minX + width && p.y >= minY && p.y <= minY + height;
    }

    public boolean contains(Rectangle2D r) {
        return r.minX >= minX && r.minX + r.width <= minX + width
                && r.minY >= minY && r.minY + r.height <= minY + height;
    }

    /**
     * Example: (0, 0, 1, 1) and (1, 0, 1, 1) share only the line x = 1, yet they intersect because
     * 1 <= 0 + 1 and 1 + 1 >= 0.
     */
    public boolean intersects(double x, double y, double width, double height) {
        return x <= minX + this.width && x + width >= minX && y <= minY + this.height && y + height >= minY;
    }

    public boolean intersects(Rectangle2D r) {
        return intersects(r.minX, r.minY, r.width, r.height);
    }
}
