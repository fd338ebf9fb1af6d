/*
 * Checks that connecting two marching cubes sets the link on both sides, with the far cube's field
 * named by the opposite direction, and that disconnecting clears both sides.
 */
package caldeRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import structures.directions.DirectionCube;

class MarchingCubeTest {

    @Test
    void connectSetsTheFieldsOfOppositeDirectionsOnBothSides() {
        MarchingCube<Integer> a = new MarchingCube<>(1), b = new MarchingCube<>(2), c = new MarchingCube<>(3);
        // ft has ordinal 0, so its opposite is (2 - 0) * 8 + 4 = 20, which is nb; ntl has ordinal
        // 23, which gives 0 * 8 + 27 % 8 = 3, fbr.
        a.connect(DirectionCube.ft, b);
        a.connect(DirectionCube.ntl, c);
        assertEquals(2, b.value);
        assertSame(b, a.ft);
        assertSame(a, b.nb);
        assertSame(c, a.ntl);
        assertSame(a, c.fbr);
        assertEquals(2, a.bulk());
        // Two links out of the 24 cube directions give 2/24.
        assertEquals(2 / 24d, a.tightness());

        a.disconnect(DirectionCube.ft);
        assertNull(a.ft);
        assertNull(b.nb);
        // Disconnecting from a also empties b's side, leaving b with no links.
        assertEquals(0, b.bulk());
    }
}
