/*
 * Places the corners of a regular polygon, whose side count may be fractional, on the unit circle,
 * handing them out one by one through an iterator or all at once as a list.
 */
package valdaNex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import structures.geometry.Point2D;

public class poly {

    private static final double FULL_CIRCLE = Math.PI*2;

    public boolean flipped = false;

    public double sides = 3;

    public poly(double sides, boolean flipped) {
        this.sides = sides;
        this.flipped = flipped;
    }



    public List<Point2D> getPoints() {
        List<Point2D> pts = new LinkedList<>();

        Iterator<Point2D> iter = getPointerator();

        while (iter.hasNext()) {
            pts.add(iter.next());
        }

        return pts;
    }

    public Iterator<Point2D> getPointerator(){
        return new Iterator<Point2D>() {

            private int cnt = 0;

            @Override
            public boolean hasNext() {
                // A fractional count rounds up, so 3.5 yields four points; zero or a negative
                // count yields none.
                return cnt < sides;
            }

            @Override
            public Point2D next() {
                // cnt rises before use, so for sides 4 the points fall at a quarter, half, three
                // quarters and zero of a turn: (0,1), (-1,0), (0,-1), (1,0).
                cnt++;

                // Zero for whole side counts; for 3.5 it is 0.5/2π, about 0.08, half of which is
                // added to pos.
                double adelta = (sides%1.0)/FULL_CIRCLE;

                double pos = (cnt % (sides)) / sides;
                pos += (adelta/2.0);

                double angle = FULL_CIRCLE * pos;

                if (flipped) {
                    // Turns every point by half a turn.
                    angle += Math.PI;

                }

                return new Point2D(Math.cos(angle), Math.sin(angle));

            }
        };
    }

    private double getRadians() {
        return FULL_CIRCLE/sides;
    }

}
