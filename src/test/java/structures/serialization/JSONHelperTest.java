/*
 * Round-trips values through JSONHelper: a MessageEvent by its class, keeping its sequence number,
 * peer id and content, and a nested list by a Jackson TypeReference, which keeps the inner element
 * types that a plain class argument would lose.
 */
package structures.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import networking.zmq.MessageEvent;

import org.junit.jupiter.api.Test;

class JSONHelperTest {

    @Test
    void roundTripsByClassAndByTypeReference() throws Exception {
        MessageEvent evt = new MessageEvent();
        evt.sequenceNum = 3;
        evt.peerID = "peer";
        // The content is itself JSON text, and it must come back as the same string, not parsed.
        evt.content = "\"x\"";
        MessageEvent back = JSONHelper.deserialize(JSONHelper.serialize(evt), MessageEvent.class);
        assertEquals(3, back.sequenceNum);
        assertEquals("peer", back.peerID);
        assertEquals("\"x\"", back.content);

        List<List<Integer>> nested = List.of(List.of(1, 2), List.of(3));
        assertEquals(nested, JSONHelper.deserialize(JSONHelper.serialize(nested), new TypeReference<List<List<Integer>>>() { }));
    }
}
