package structures.directions;

/**
 * A direction of a neighbourhood; directions are ordered.
 */
public interface Direction<D extends Direction<D>> extends Comparable<D> {
}
