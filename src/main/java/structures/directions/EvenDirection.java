package structures.directions;

/**
 * A direction that has an opposite within its set.
 */
public interface EvenDirection<D extends EvenDirection<D>> extends Direction<D> {
    D opposite();
}
