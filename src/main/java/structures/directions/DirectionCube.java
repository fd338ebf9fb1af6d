package structures.directions;

/**
 * The directions around a cube: the far ring (f), the middle ring and the near ring (n),
 * each clockwise from the top.
 */
public enum DirectionCube implements EvenDirection<DirectionCube> {
    ft, ftr, fr, fbr, fb, fbl, fl, ftl,
    t, tr, r, br, b, bl, l, tl,
    nt, ntr, nr, nbr, nb, nbl, nl, ntl;

    /**
     * @return the direction through the centre: f and n swap, t and b, r and l
     */
    @Override
    public DirectionCube opposite() {
        return values()[(2 - ordinal() / 8) * 8 + (ordinal() + 4) % 8];
    }
}
