/*
 * Static entry point that creates shared properties and looks them up by topic name. Each create
 * method builds a property of one kind, which announces itself on the network, and registers it
 * both in a set for its kind and in the subscriptions map keyed by name. Each request method
 * returns the registered property for a name if there is one; otherwise it creates one and shouts
 * its state again. start() joins the group and defers creating the display-name and leader
 * properties until the threading manager reports ready.
 */
package networking.zyre;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import networking.zmq.MessageEvent;

/**
 * The {@link ZyreLanMessaging} singleton is a global instance responsible for handling networking
 * communications across a local region network (LAN).
 * <p></p>
 * Convenience methods for storing some data onto the network layer and querying
 * for that data are provided through {@link #createSharedData(Object)} and
 * {@link #requestSharedData(String, Object)}.
 */
public class ZyreLanMessaging {
    private static final String DISPLAY_NAME = "DISPLAY_NAME";
    private static final String LEADER_PEER_ID = "LEADER_PEER_ID";

    /**
     * Both stay null until the whenReady callback from start() has run.
     */
    private static ZMQSingletonProperty<String> displayNameProperty = null;
    private static ZMQSingletonProperty<String> leaderPeerNameProperty = null;

    /** Used to define purpose of the event */
    private enum EventType {

    }

    private static HashMap<EventType, List<Consumer<MessageEvent>>> eventListeners = new HashMap<>();


    /**
     * Joins the group and, once the threading manager is ready, sets up the shared
     * display name and leader properties.
     */
    public static void start() {
        ZyreThreadingManager.sendJoin("Super cool club");
        ZyreThreadingManager.whenReady(() -> {
            displayNameProperty = createSharedData(DISPLAY_NAME, "Someone");
            // The leader ID starts as null; only a later event accepted on this topic replaces it.
            leaderPeerNameProperty = requestSharedData(LEADER_PEER_ID, null);
        });
    }


    private static Set<ZMQSingletonProperty<?>> networkSingletonProperties = new HashSet<>();
    private static Set<ZMQPeerMapProperty<?>> networkPeerMapProperties = new HashSet<>();
    private static Set<ZMQTrackedDataProperty<?>> networkTrackedDataProperties = new HashSet<>();
    /**
     * Maps each topic name to the last property created under it, of any kind. The request methods
     * use it to avoid making a second property for a name.
     */
    private static HashMap<String, ZMQDataProperty<?>> subscriptions = new HashMap<>();

    public static <T> ZMQSingletonProperty<T> createSharedData(T data) {
        // A random UUID gives a topic name that will not collide with other shared data.
        String name = UUID.randomUUID().toString();
        return createSharedData(name, data);
    }

    public static <T> ZMQSingletonProperty<T> createSharedData(String name, T data) {
        ZMQSingletonProperty<T> prop = ZMQSingletonProperty.createFromLocal(name, data);
        networkSingletonProperties.add(prop);
        subscriptions.put(name, prop);
        return prop;
    }

    public static <T> ZMQSingletonProperty<T> requestSharedData(String name, T data) {
        if (subscriptions.containsKey(name)) {
            // The cast checks only the class, so a name held by another property kind throws
            // ClassCastException here; the type argument T is not checked.
            return (ZMQSingletonProperty<T>) subscriptions.get(name);
        }
        ZMQSingletonProperty<T> prop = createSharedData(name, data);
        // createFromLocal already shouted once during setup. This shouts lastReceived again, this
        // time without the type name.
        prop.sendUpdate();
        return prop;
    }

    public static <T> ZMQPeerMapProperty<T> createPeerMapData(String name, T data) {
        ZMQPeerMapProperty<T> prop = ZMQPeerMapProperty.createFromLocal(name, data);
        networkPeerMapProperties.add(prop);
        subscriptions.put(name, prop);
        return prop;
    }

    public static <T> ZMQPeerMapProperty<T> requestPeerMapData(String name, T data) {
        if (subscriptions.containsKey(name)) {
            return (ZMQPeerMapProperty<T>) subscriptions.get(name);
        }
        ZMQPeerMapProperty<T> prop = createPeerMapData(name, data);
        // The peer-map version of sendUpdate shouts this peer's own cached event.
        prop.sendUpdate();
        return prop;
    }

    public static <T> ZMQTrackedDataProperty<T> createTrackedData(String name, T data, int maxSize) {
        ZMQTrackedDataProperty<T> prop = ZMQTrackedDataProperty.createFromLocal(name, data, maxSize);
        networkTrackedDataProperties.add(prop);
        subscriptions.put(name, prop);
        return prop;
    }

    public static <T> ZMQTrackedDataProperty<T> requestTrackedData(String name, T data, int maxSize) {
        // maxSize takes effect only when the property is first created; a later request with a
        // different size returns the existing property unchanged.
        if (subscriptions.containsKey(name)) {
            return (ZMQTrackedDataProperty<T>) subscriptions.get(name);
        }
        ZMQTrackedDataProperty<T> prop = createTrackedData(name, data, maxSize);
        prop.sendUpdate();
        return prop;
    }
}
