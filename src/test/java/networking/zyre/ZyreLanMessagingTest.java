/*
 * Runs ZyreLanMessaging against a second Zyre peer in the same process. It checks that each kind
 * of shared property sends its changes as group shouts and applies the other peer's shouts and
 * whispers; the kinds are single value, per-peer map, tracked history and requested value. The
 * other peer acts as the probe: awaitEvent reads its incoming events to see what this side sent,
 * and fromOther builds MessageEvents as if that peer had sent them. startPeers must run first, and
 * both polling helpers fail a test after 15 seconds.
 */
package networking.zyre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import networking.zmq.MessageEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zeromq.czmq.Zmsg;
import org.zeromq.zyre.Zyre;

import structures.serialization.JSONHelper;

class ZyreLanMessagingTest {
    /**
     * The probe peer, started once and shared by every test, so events one test leaves unread can
     * be skipped by later awaits.
     */
    private static Zyre other;

    @BeforeAll
    static void startPeers() throws Exception {
        System.setProperty(Zyre.DISCOVERY_DIR, Files.createTempDirectory("zyre").toString());
        other = new Zyre("other");
        // Zyre's start returns 0 on success.
        assertEquals(0, other.start());
        other.join("DISPLAY_NAME");
        ZyreLanMessaging.start();
        // The messaging layer has to be ready before its first shout can be awaited.
        await(ZyreThreadingManager::isReady);
        // once ready, start() makes the display name, which is shouted to the group
        awaitEvent("SHOUT", "DISPLAY_NAME", shout -> contentOf(shout).equals("\"Someone\""));
    }

    @Test
    void startSharesTheDisplayNameOnceReady() {
        // Asking for an existing name returns the property that was made at start, holding
        // "Someone".
        assertEquals("Someone", ZyreLanMessaging.requestSharedData("DISPLAY_NAME", null).get());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms; the assertion ends the test once 15 seconds have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** reads the other peer's events until one of that kind and group passes the test; returns its last frame */
    private static String awaitEvent(String kind, String group, Predicate<String> test) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + kind + " " + group);
            Zmsg event = other.recv();
            // Frames are popped in this order: command, peer uuid, peer name, group, then content;
            // uuid and name are read only to get past them to the group.
            String cmd = event.popstr(), uuid = event.popstr(), name = event.popstr(), eventGroup = event.popstr();
            String content = event.popstr();
            // Events that do not match are dropped, so a later call cannot see them.
            if (cmd.equals(kind) && eventGroup.equals(group) && test.test(content)) {
                return content;
            }
        }
    }

    private static MessageEvent fromOther(String topic, long sequenceNum, Object value) throws Exception {
        MessageEvent evt = new MessageEvent();
        // Receivers compare this number to decide whether an update is older than the one they
        // hold, as anOldSequenceNumberIsNotApplied shows.
        evt.sequenceNum = sequenceNum;
        evt.peerID = other.uuid();
        evt.topic = topic;
        // The content is the value's own JSON, which is then nested inside the serialized event
        // that gets shouted.
        evt.content = JSONHelper.serialize(value);
        return evt;
    }

    /** joins the topic on the other peer, makes the property and waits until it has joined too */
    private static <P> P joined(String topic, java.util.function.Supplier<P> create) {
        other.join(topic);
        P prop = create.get();
        // Waiting for this side's JOIN makes sure the other peer's later shouts to the topic reach
        // the property.
        awaitEvent("JOIN", topic, any -> true);
        return prop;
    }

    private static String contentOf(String shout) {
        try {
            // A shout's body is a serialized MessageEvent; this returns its inner JSON content,
            // for example "\"b\"" for the string b.
            return JSONHelper.deserialize(shout, MessageEvent.class).content;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    void sharedDataTravelsBothWays() throws Exception {
        ZMQSingletonProperty<String> prop = joined("single", () -> ZyreLanMessaging.createSharedData("single", "a"));
        prop.set("b");
        awaitEvent("SHOUT", "single", shout -> contentOf(shout).equals("\"b\""));

        other.shouts("single", JSONHelper.serialize(fromOther("single", 5, "c")));
        await(() -> "c".equals(prop.get()));
        // Requesting a topic that already exists gives back the very same property object.
        assertEquals(prop, ZyreLanMessaging.requestSharedData("single", null));
    }

    @Test
    void peerMapKeepsOneValuePerPeer() throws Exception {
        ZMQPeerMapProperty<String> prop = joined("map", () -> ZyreLanMessaging.createPeerMapData("map", "red"));
        prop.set("green");
        awaitEvent("SHOUT", "map", shout -> contentOf(shout).equals("\"green\""));

        other.shouts("map", JSONHelper.serialize(fromOther("map", 5, "blue")));
        await(() -> "blue".equals(prop.getPeerValue(other.uuid())));
        other.shouts("map", JSONHelper.serialize(fromOther("map", 6, "grey")));
        await(() -> "grey".equals(prop.getPeerValue(other.uuid())));
        // Values from other peers are kept apart from this side's own value, which stays "green".
        assertEquals("green", prop.get());
        assertEquals("green", prop.getPeerValue(ZyreThreadingManager.getPeerID()));
    }

    @Test
    void trackedDataKeepsTheLastValuesInOrder() throws Exception {
        ZMQTrackedDataProperty<Integer> prop = joined("track", () -> ZyreLanMessaging.createTrackedData("track", 0, 3));
        // The history starts from the initial value and holds at most 3 entries.
        assertEquals(List.of(0), prop.getHistory());
        prop.set(1);
        awaitEvent("SHOUT", "track", shout -> contentOf(shout).equals("1"));

        other.shouts("track", JSONHelper.serialize(fromOther("track", 7, 2)));
        await(() -> Integer.valueOf(2).equals(prop.get()));
        prop.set(3);
        assertEquals(List.of(1, 2, 3), prop.getHistory());
        prop.set(4);
        // Once it holds 1, 2 and 3, setting 4 drops the oldest entry, 1.
        assertEquals(List.of(2, 3, 4), prop.getHistory());
    }

    @Test
    void aRequestedValueArrivesFromThePeerThatHoldsIt() throws Exception {
        ZMQSingletonProperty<String> prop = joined("asked", () -> ZyreLanMessaging.requestSharedData("asked", null));
        // A requested property with no value yet shouts null content.
        awaitEvent("SHOUT", "asked", shout -> contentOf(shout).equals("null"));
        // the other peer holds a newer value and answers with a whisper, as recordUpdate does
        other.whispers(ZyreThreadingManager.getPeerID(), JSONHelper.serialize(fromOther("asked", 3, "held")));
        await(() -> "held".equals(prop.get()));
    }

    public static class Spot {
        public int x;
    }

    private static Spot spot(int x) {
        Spot s = new Spot();
        s.x = x;
        return s;
    }

    @Test
    void valuesKeepTheirClassOnBothSides() throws Exception {
        other.join("spot");
        ZMQSingletonProperty<Spot> prop = ZyreLanMessaging.createSharedData("spot", spot(1));
        // the first message names the value's class, so a peer can make the property from it
        MessageEvent first = JSONHelper.deserialize(awaitEvent("SHOUT", "spot", any -> true), MessageEvent.class);
        // Rebuilding from the first message alone gives back a Spot with x = 1, which shows the
        // class travels with the value.
        assertEquals(1, ((Spot) ZMQSingletonProperty.createFromRemote("spotCopy", first).get()).x);
        awaitEvent("JOIN", "spot", any -> true);

        other.shouts("spot", JSONHelper.serialize(fromOther("spot", 5, spot(2))));
        await(() -> prop.get().x == 2);
    }

    @Test
    void aPeerThatLeavesDoesNotStopThisOne() throws Exception {
        // A third peer joins the network and then stops after a pause, to check that its leaving
        // does not disturb the topic.
        Zyre third = new Zyre("third");
        third.start();
        ZMQSingletonProperty<String> prop = joined("stay", () -> ZyreLanMessaging.createSharedData("stay", "a"));
        Thread.sleep(300);
        third.stop();
        Thread.sleep(300);
        other.shouts("stay", JSONHelper.serialize(fromOther("stay", 5, "after")));
        await(() -> "after".equals(prop.get()));
        prop.set("back");
        awaitEvent("SHOUT", "stay", shout -> contentOf(shout).equals("\"back\""));
    }

    @Test
    void anOldSequenceNumberIsNotApplied() throws Exception {
        ZMQSingletonProperty<String> single = ZyreLanMessaging.createSharedData("old", "first");
        single.set("second");
        // recordUpdate is called directly; sequence 0 is older than the local set, so "stale" is
        // ignored.
        single.recordUpdate(fromOther("old", 0, "stale"), "stale");
        assertEquals("second", single.get());

        ZMQPeerMapProperty<String> map = ZyreLanMessaging.createPeerMapData("oldMap", "mine");
        map.recordUpdate(fromOther("oldMap", 4, "new"), "new");
        // Sequence numbers are tracked per peer: 3 arriving after 4 from the same peer is dropped.
        map.recordUpdate(fromOther("oldMap", 3, "stale"), "stale");
        assertEquals("new", map.getPeerValue(other.uuid()));
    }
}
