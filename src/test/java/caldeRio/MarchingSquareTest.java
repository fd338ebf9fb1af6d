/*
 * Checks that connecting two marching squares links each to the other in opposite directions, and
 * that disconnecting clears both.
 */
package caldeRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import structures.directions.DirectionSquare;

class MarchingSquareTest {

    @Test
    void connectLinksBothSidesInOppositeDirections() {
        MarchingSquare<Integer> a = new MarchingSquare<>(1);
        MarchingSquare<Integer> b = new MarchingSquare<>(2);
        a.connect(DirectionSquare.tr, b);
        assertSame(b, a.tr);
        // tr has ordinal 1, so its opposite is (1 + 4) % 8 = 5, bl; the clockwise list holds the
        // same link at that ordinal.
        assertSame(a, b.bl);
        assertSame(a, b.clockwise.get(DirectionSquare.bl.ordinal()));
        assertEquals(1, a.bulk());
        // One link out of the eight square directions gives b a tightness of 1/8.
        assertEquals(1 / 8d, b.tightness());

        a.disconnect(DirectionSquare.tr);
        assertNull(a.tr);
        assertNull(b.bl);
        assertEquals(0, b.bulk());
    }
}
