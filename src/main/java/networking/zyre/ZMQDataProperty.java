/*
 * Keeps a JavaFX object property in step across peers on one topic. Each local set() wraps the
 * value as JSON in a MessageEvent with the next sequence number, records it and shouts it, while a
 * topic subscription feeds incoming events through recordUpdate. recordUpdate is the single gate
 * for state: it accepts only events numbered above the highest seen, keeps the newest event per
 * peer in peerCache, and answers stale senders by whispering lastReceived back. A property starts
 * either locally, where the first shout carries the value's class name, or from a remote event
 * whose class name is used to rebuild the value. Subclasses change what recordUpdate keeps and
 * what sendUpdate shouts.
 */
package networking.zyre;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;

import networking.zmq.MessageEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import structures.serialization.JSONHelper;

public class ZMQDataProperty<T> extends SimpleObjectProperty<T> {
    private static final Logger log = LoggerFactory.getLogger(ZMQDataProperty.class);
    protected String _topic;
    protected TypeReference<T> _type = new TypeReference<>(){
        @Override
        public Type getType() { // T itself is erased: the class of the value held
            return get() == null ? Object.class : get().getClass();
        }
    };
    /**
     * Newest event seen from each peer ID, judged by sequence number; this peer's own events are
     * stored under its own ID too.
     */
    protected Map<String, MessageEvent> peerCache = new HashMap<>();
    /**
     * Highest accepted sequence number. It stays null until the first event is recorded, which
     * lets that first event in.
     */
    protected Long sequenceNum = null;
    /**
     * Last accepted event. sendUpdate shouts this exact object, so its content and number are what
     * peers receive.
     */
    protected MessageEvent lastReceived;

    /**
     * Field initializers have already run, so recordUpdate can use peerCache. With sequenceNum
     * still null, the first message is numbered 0 and accepted.
     */
    protected ZMQDataProperty(String topic, T data) {
        _topic = topic;
        MessageEvent evt = createMessage(data);
        recordUpdate(evt, data);
    }

    public static <T> ZMQDataProperty<T> createFromLocal(String topic, T data) {
        ZMQDataProperty<T> prop = new ZMQDataProperty<T>(topic, data);
        setupNewProperty(topic, prop);
        return prop;
    }

    protected static <T> void setupNewProperty(String topic, ZMQDataProperty<T> prop) {
        // The type name rides only on this first shout, so peers can rebuild the value through
        // getValueFromEvent. It is cleared afterwards, so later whispers of the same event object
        // leave it out.
        prop.lastReceived.fqTypeRef = prop._type.getType().getTypeName();
        prop.sendUpdate();
        prop.lastReceived.fqTypeRef = null;

        // Each incoming event is decoded using the class of the value currently held, then passed
        // to recordUpdate. A decode failure is rethrown unchecked inside the subscriber.
        ZyreThreadingManager.subscribe(topic, (evt) -> {
            try {
                prop.recordUpdate(evt, JSONHelper.deserialize(evt.content, prop._type));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static ZMQDataProperty<?> createFromRemote(String topic, MessageEvent event) {
        Object obj = getValueFromEvent(event);
        ZMQDataProperty<?> prop = new ZMQDataProperty<>(topic, obj);
        ZyreThreadingManager.subscribe(topic, (evt) -> {
            try {
                prop.recordUpdate(evt, JSONHelper.deserialize(evt.content, prop._type));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        });
        return prop;
    }

    protected static Object getValueFromEvent(MessageEvent evt) {
        // Rebuilds a value from the class named in fqTypeRef. An unknown class is logged and
        // yields a null type; a decode failure is logged and the method returns null.
        TypeReference<?> type = new TypeReference<>() {
            @Override
            public Type getType() {
                try {
                    return Class.forName(evt.fqTypeRef);
                } catch (ClassNotFoundException e) {
                    log.error("Invalid type requested for new ZMQSingletonProperty. " + evt.fqTypeRef, e);
                    return null;
                }
            }
        };
        Object obj = null;
        try {
            obj = JSONHelper.deserialize(evt.content, type);
        } catch (JsonProcessingException e) {
            log.error("Failed to deserialize content for new ZMQSingletonProperty.\r\n" + evt.content, e);
        }
        return obj;
    }

    @Override
    public T get() {
        return super.get();
    }

    @Override
    public void set(T newValue) {
        MessageEvent evt = createMessage(newValue);
        // Recording must come before sending: recordUpdate makes the new event lastReceived, which
        // is exactly what sendUpdate shouts.
        recordUpdate(evt, newValue);
        sendUpdate();
    }

    /** sets the property's value only, without a new message */
    protected void setLocal(T newValue) {
        super.set(newValue);
    }

    public void sendUpdate() {
        try {
            ZyreThreadingManager.sendShout(_topic, JSONHelper.serialize(lastReceived));
        } catch (JsonProcessingException e) {
            log.error("Could not serialize message", e);
        }
    }

    protected void whisperUpdate(String peerID, MessageEvent evt) {
        try {
            ZyreThreadingManager.sendWhisper(peerID, JSONHelper.serialize(evt));
        } catch (JsonProcessingException e) {
            log.error("Could not serialize message", e);
        }
    }

    void recordUpdate(MessageEvent evt, Object newValue) {
        // Example with sequenceNum 4: an event numbered 3 is stale, and its sender gets
        // lastReceived whispered back. An event numbered 4 is treated as a loop and only cached.
        // An event numbered 5 is accepted.
        if (sequenceNum != null && evt.sequenceNum <= sequenceNum) {
            log.warn("Old or looped message detected. Ignoring and informing sender");
            if (!peerCache.containsKey(evt.peerID) || evt.sequenceNum > peerCache.get(evt.peerID).sequenceNum) {
                peerCache.put(evt.peerID, evt);
            }
            if (evt.sequenceNum < sequenceNum) { // a looped message of our own sequence number is not answered
                whisperUpdate(evt.peerID, lastReceived);
            }
        }
        else {
            // super.set stores the value without going through this class's set(), so no new
            // message or shout is produced.
            super.set((T)newValue);

            if (!peerCache.containsKey(evt.peerID)) {
                peerCache.put(evt.peerID, evt);
            }
            else {
                // An event at or below the sender's cached number ends here. The value has already
                // been stored above, but lastReceived and sequenceNum stay unchanged.
                if (evt.sequenceNum > peerCache.get(evt.peerID).sequenceNum) {
                    peerCache.put(evt.peerID, evt);
                }
                else {
                    log.warn("late message from " + evt.peerID + " received, more advanced state already cached");
                    return;
                }
            }
            lastReceived = evt;

            // Accepted numbers may jump: 4 followed by 7 logs a skip but still takes 7.
            if (sequenceNum != null && evt.sequenceNum > sequenceNum + 1) {
                log.warn("Message sequence skip detected. Some message was skipped");
            }
            sequenceNum = evt.sequenceNum;
        }
    }

    @Override
    public boolean isBound() {
        return super.isBound();
    }

    public String getName() {
        return _topic;
    }

    public String getTopic() {
        return _topic;
    }

    protected MessageEvent createMessage(T data) {
        MessageEvent evt = new MessageEvent();
        // The next number is one past the highest seen: null gives 0, and 4 gives 5.
        evt.sequenceNum = sequenceNum==null ? -1 : sequenceNum;
        evt.sequenceNum++;
        evt.peerID = ZyreThreadingManager.getPeerID();
        evt.topic = _topic;

        try {
            evt.content = JSONHelper.serialize(data);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Could not serialize ZMQSingletonProperty's new treeItem", e);
        }

        return evt;
    }
}
