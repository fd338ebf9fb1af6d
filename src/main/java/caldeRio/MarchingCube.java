/*
 * Links generic value-holding cells into a 3D neighbour graph, with one slot per DirectionCube
 * constant. Each slot is kept twice: in the swirl list at the direction's ordinal, and in the
 * field of the same name. set() writes both, so the two stay in step. connect() and disconnect()
 * act on both ends, using the direction's opposite() for the neighbour's back-link, so a link made
 * from either cell shows from the other. bulk() and tightness() read only swirl, counting filled
 * slots.
 */
package caldeRio;

import java.util.LinkedList;

import structures.directions.DirectionCube;

public class MarchingCube<T> {
    /**
     * Named neighbour slots, each matching the DirectionCube constant of the same name. Write them
     * only through set(), or they will disagree with swirl.
     */
    public MarchingCube<T> ft=null;
    public MarchingCube<T> ftr=null;
    public MarchingCube<T> fr=null;
    public MarchingCube<T> fbr=null;
    public MarchingCube<T> fb=null;
    public MarchingCube<T> fbl=null;
    public MarchingCube<T> fl=null;
    public MarchingCube<T> ftl=null;
    public MarchingCube<T> t=null;
    public MarchingCube<T> tr=null;
    public MarchingCube<T> r=null;
    public MarchingCube<T> br=null;
    public MarchingCube<T> b=null;
    public MarchingCube<T> bl=null;
    public MarchingCube<T> l=null;
    public MarchingCube<T> tl=null;
    public MarchingCube<T> nt=null;
    public MarchingCube<T> ntr=null;
    public MarchingCube<T> nr=null;
    public MarchingCube<T> nbr=null;
    public MarchingCube<T> nb=null;
    public MarchingCube<T> nbl=null;
    public MarchingCube<T> nl=null;
    public MarchingCube<T> ntl=null;

    /**
     * One entry per DirectionCube constant, indexed by ordinal(), so its size does not change
     * after construction.
     */
    public LinkedList<MarchingCube<T>> swirl = new LinkedList<>();
    public T value;

    public MarchingCube (T value) {
        this.value = value;
        // Pre-fills a null per direction because set() uses LinkedList.set, which throws
        // IndexOutOfBoundsException on a missing index.
        for (DirectionCube dir : DirectionCube.values()) {
            swirl.add(null);
        }
    }

    public void connect(DirectionCube thisDirToThat,MarchingCube that) {
        set(thisDirToThat, that);
        // With a null neighbour, only this cube's own slot is cleared.
        if (that != null) {
            that.set(thisDirToThat.opposite(), this);
        }
    }

    public void disconnect(DirectionCube thisDirToThat) {
        // The neighbour is read before this side is cleared, because set(..., null) overwrites the
        // very slot it is found in.
        MarchingCube<T> that = swirl.get(thisDirToThat.ordinal());
        if (that != null) {
            that.set(thisDirToThat.opposite(), null);
        }
        set(thisDirToThat, null);
    }

    public void set(DirectionCube dir, MarchingCube that) {
        swirl.set(dir.ordinal(), that);
        switch (dir) {
            case ft -> ft=that;
            case ftr -> ftr=that;
            case fr -> fr=that;
            case fbr -> fbr=that;
            case fb -> fb=that;
            case fbl -> fbl=that;
            case fl -> fl=that;
            case ftl -> ftl=that;
            case t -> t=that;
            case tr -> tr=that;
            case r -> r=that;
            case br -> br=that;
            case b -> b=that;
            case bl -> bl=that;
            case l -> l=that;
            case tl -> tl=that;
            case nt -> nt=that;
            case ntr -> ntr=that;
            case nr -> nr=that;
            case nbr -> nbr=that;
            case nb -> nb=that;
            case nbl -> nbl=that;
            case nl -> nl=that;
            case ntl -> ntl=that;
        }
    }

    public int bulk() {
        int cnt = 0;
        for (MarchingCube<T> n : swirl) {
            if (n!=null) cnt++;
        }
        return cnt;
    }

    public double tightness() {
        // Share of filled slots: 6 filled out of a list of 24 gives 6 / 24 = 0.25. The cast keeps
        // the integer division from truncating to 0.
        return (double)bulk() / swirl.size();
    }
}
