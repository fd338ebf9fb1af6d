package structures.directions;

import structures.geometry.Point2D;

/**
 * The eight directions around a square, clockwise from the top; top is +y.
 */
public enum DirectionSquare implements EvenDirection<DirectionSquare> {
    t(0, 1), tr(1, 1), r(1, 0), br(1, -1), b(0, -1), bl(-1, -1), l(-1, 0), tl(-1, 1);

    private final int dx;
    private final int dy;

    DirectionSquare(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public DirectionSquare opposite() {
        return values()[(ordinal() + 4) % 8];
    }

    /**
     * @return the point one step of d from p in this direction
     */
    public Point2D add(Point2D p, double d) {
        return new Point2D(p.x + dx * d, p.y + dy * d);
    }
}
