/*
 * Interface an enum can implement to expose the standard Enum members through an interface type,
 * with default factories for an empty EnumMap or EnumSet over the implementing enum.
 */
package garleRex;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Like Enum but is not a language construct
 */
public interface CustomEnum<E extends Enum<E> & CustomEnum<E>> extends Comparable<E>, Serializable {
    /**
     * Builds an empty EnumMap keyed by getDeclaringClass(); the raw cast only widens the static
     * key type.
     */
    default <V> Map<CustomEnum<?>, V> getMap() {
        return (Map) new EnumMap<>(getDeclaringClass());
    }

    /**
     * Same idea as getMap, giving an empty EnumSet of that one enum.
     */
    default Set<CustomEnum<?>> getSet() {
        return (Set) EnumSet.noneOf(getDeclaringClass());
    }

    String name();

    int ordinal();

    @Override
    String toString();

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

    @Override
    int compareTo(E o);

    E[] values();

    Class<E> getDeclaringClass();

    static <E extends Enum<E>> E valueOf(Class<E> enumType, String name) {
        return Enum.valueOf(enumType, name);
    }
}
