/*
 * Each new instance takes as its ordinal the number of instances built before it, then is appended
 * to a fresh copy of the shared static values array.
 */
package garleRex;

import java.util.ArrayList;
import java.util.List;

public class EnumClass<T extends EnumClass<T>> {
    private static EnumClass<?>[] values = new EnumClass[0];
    public final int ordinal;
    public final String name;

    protected EnumClass(String name) {
        List<EnumClass<?>> v = new ArrayList<>(List.of(values));
        // First instance gets 0, the next 1, and so on.
        this.ordinal = v.size();
        v.add(this);
        this.name = name;
        values = v.toArray(new EnumClass<?>[0]);
    }

    protected static EnumClass<?> add(String name) {
        return new EnumClass<>(name);
    }
}
