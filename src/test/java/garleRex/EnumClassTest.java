/*
 * Checks that constants made through EnumClass.add or a subclass constructor keep the given name
 * and take consecutive ordinals in creation order; the ordinals are compared relative to the first
 * constant.
 */
package garleRex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EnumClassTest {

    static class Colour extends EnumClass<Colour> {
        Colour(String name) {
            super(name);
        }
    }

    @Test
    void constantsGetTheirNameAndOrdinalInTheOrderOfCreation() {
        EnumClass<?> first = EnumClass.add("first");
        Colour red = new Colour("red");
        assertEquals("first", first.name);
        assertEquals("red", red.name);
        assertEquals(first.ordinal + 1, red.ordinal);
        assertEquals(first.ordinal + 2, EnumClass.add("third").ordinal);
    }
}
