/*
 * Links generic value-holding cells into a 2D grid graph with one slot per DirectionSquare
 * constant, kept both in the clockwise list by ordinal and in same-named fields. set() updates
 * both copies, and connect()/disconnect() also fix the neighbour's back-link through opposite().
 * bulk() and tightness() count filled slots.
 */
package caldeRio;

import java.util.LinkedList;

import structures.directions.DirectionSquare;

public class MarchingSquare<T> {
    public MarchingSquare<T> t=null;
    public MarchingSquare<T> tr=null;
    public MarchingSquare<T> r=null;
    public MarchingSquare<T> br=null;
    public MarchingSquare<T> b=null;
    public MarchingSquare<T> bl=null;
    public MarchingSquare<T> l=null;
    public MarchingSquare<T> tl=null;

    /**
     * Sized once in the constructor to one null per direction; set() then replaces entries by
     * ordinal and never grows the list.
     */
    public LinkedList<MarchingSquare<T>> clockwise = new LinkedList<>();
    public T value;

    public MarchingSquare (T value) {
        this.value = value;
        for (DirectionSquare dir : DirectionSquare.values()) {
            clockwise.add(null);
        }
    }

    public void connect(DirectionSquare thisDirToThat, MarchingSquare that) {
        set(thisDirToThat, that);
        // A null neighbour clears only this square's own slot.
        if (that != null) {
            that.set(thisDirToThat.opposite(), this);
        }
    }

    public void disconnect(DirectionSquare thisDirToThat) {
        // Fetched before clearing, since the next set() call would overwrite this slot.
        MarchingSquare<T> that = clockwise.get(thisDirToThat.ordinal());
        if (that != null) {
            that.set(thisDirToThat.opposite(), null);
        }
        set(thisDirToThat, null);
    }

    public void set(DirectionSquare dir, MarchingSquare that) {
        clockwise.set(dir.ordinal(), that);
        switch (dir) {
            case t -> t=that;
            case tr -> tr=that;
            case r -> r=that;
            case br -> br=that;
            case b -> b=that;
            case bl -> bl=that;
            case l -> l=that;
            case tl -> tl=that;
        }
    }

    public int bulk() {
        int cnt = 0;
        for (MarchingSquare<T> n : clockwise) {
            if (n!=null) cnt++;
        }
        return cnt;
    }

    public double tightness() {
        // Example: 2 filled slots out of 8 give 0.25. The double cast avoids integer division to
        // 0.
        return (double)bulk() / clockwise.size();
    }
}
