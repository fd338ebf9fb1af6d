/*
 * Static helpers that convert objects to JSON strings and back with Jackson, keeping one
 * ObjectMapper per thread, created lazily on that thread's first call.
 */
package structures.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONHelper {
    private static ThreadLocal<ObjectMapper> mapper = new ThreadLocal<>();

    public static String serialize(Object obj) throws JsonProcessingException {
        ObjectMapper om = mapper.get();
        // A thread's first call finds no mapper, so one is created and stored for its later calls.
        if (om == null) {
            mapper.set(om = new ObjectMapper());
        }
        return om.writeValueAsString(obj);
    }

    /**
     * The TypeReference overload keeps generic element types such as List<Foo>, which a plain
     * Class argument cannot express.
     */
    public static <T> T deserialize(String str, TypeReference<T> typeRef) throws JsonProcessingException {
        ObjectMapper om = mapper.get();
        if (om == null) {
            mapper.set(om = new ObjectMapper());
        }
        return om.readValue(str, typeRef);
    }

    public static <T> T deserialize(String str, Class<T> type) throws JsonProcessingException {
        ObjectMapper om = mapper.get();
        if (om == null) {
            mapper.set(om = new ObjectMapper());
        }
        return om.readValue(str, type);
    }
}
