/*
 * Checks that poly(4, false) puts four points on the unit circle a quarter turn apart, starting at
 * (0,1) and turning counterclockwise, and that passing true mirrors the first point to (0,-1).
 */
package valdaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import structures.geometry.Point2D;

class polyTest {

    @Test
    void aSquaresPointsLieAQuarterTurnApartOnTheUnitCircle() {
        List<Point2D> pts = new poly(4, false).getPoints();
        double[][] expected = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};
        assertEquals(4, pts.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], pts.get(i).x, 1e-9);
            assertEquals(expected[i][1], pts.get(i).y, 1e-9);
        }
        Point2D flipped = new poly(4, true).getPoints().get(0);
        assertEquals(-1, flipped.y, 1e-9);
    }
}
