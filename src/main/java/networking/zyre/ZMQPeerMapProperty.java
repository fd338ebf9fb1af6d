/*
 * Extends the shared property so that each peer keeps its own value under one topic. Every
 * accepted event is stored in peerCache under the peer ID it carries, but the property's own value
 * changes only for events from this peer. getPeerValue decodes a peer's cached event on demand,
 * and setPeerValue writes an event on another peer's behalf. sendUpdate and stale-sender replies
 * use this peer's own cached event rather than whichever event arrived last.
 */
package networking.zyre;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.HashMap;
import java.util.Map;

import networking.zmq.MessageEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import structures.serialization.JSONHelper;

public class ZMQPeerMapProperty<T> extends ZMQDataProperty<T> {
    private static final Logger log = LoggerFactory.getLogger(ZMQPeerMapProperty.class);
    /**
     * Last decoded value per peer, replaced on every getPeerValue call for that peer.
     */
    private Map<String, T> peerValueCache = new HashMap<>();

    private T lastSelfValue = null;

    private ZMQPeerMapProperty(String topic, T data) {
        super(topic, data);
    }

    public static <T> ZMQPeerMapProperty<T> createFromLocal(String topic, T data) {
        ZMQPeerMapProperty<T> prop = new ZMQPeerMapProperty<T>(topic, data);
        setupNewProperty(topic, prop);
        return prop;
    }

    public static ZMQPeerMapProperty<?> createFromRemote(String topic, MessageEvent event) {
        Object obj = getValueFromEvent(event);
        ZMQPeerMapProperty<?> prop = new ZMQPeerMapProperty<>(topic, obj);
        // The constructor has already recorded a local event numbered 0 under this peer's ID. If
        // the remote event is numbered 0, it takes the old-message branch and is only cached for
        // its sender. If it is numbered above 0, it is cached and raises sequenceNum. In neither
        // case does it change this peer's own value.
        prop.recordUpdate(event, obj);
        ZyreThreadingManager.subscribe(topic, (evt) -> {
            try {
                prop.recordUpdate(evt, JSONHelper.deserialize(evt.content, prop._type));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        });
        return prop;
    }

    public T getPeerValue(String peerID) {
        // compute decodes the cached content again on each call instead of reusing the stored
        // value. Returning null, when no event is cached or decoding fails, removes the peer's
        // entry from peerValueCache.
        return peerValueCache.compute(peerID, (p, cached) -> {
            if (peerCache.containsKey(p)) {
                try {
                    return (T)JSONHelper.deserialize(peerCache.get(p).content, _type);
                } catch (JsonProcessingException e) {
                    log.error("Could not deserialize last contents from " + peerID, e);
                }
            }
            return null;
        });
    }

    public void setPeerValue(String peerID, T data) {
        try {
            // The message takes the next sequence number but carries the target peer's ID, so
            // recordUpdate files it under that peer. Unless that ID is this peer's own, this
            // peer's value is left alone.
            MessageEvent evt = createMessage(data);
            evt.peerID = peerID;
            recordUpdate(evt, data);
            // Shouts the peer's cached event, which is the new one only if recordUpdate accepted
            // it.
            ZyreThreadingManager.sendShout(_topic, JSONHelper.serialize(peerCache.get(peerID)));
        } catch (JsonProcessingException e) {
            log.error("Could not serialize message", e);
        }
    }

    @Override
    public void sendUpdate() {
        try {
            // Shouting this peer's own cached event keeps another peer's last event from going out
            // as if it were this peer's state.
            ZyreThreadingManager.sendShout(_topic, JSONHelper.serialize(peerCache.get(ZyreThreadingManager.getPeerID())));
        } catch (JsonProcessingException e) {
            log.error("Could not serialize message", e);
        }
    }

    @Override
    void recordUpdate(MessageEvent evt, Object newValue) {
        if (sequenceNum != null && evt.sequenceNum <= sequenceNum) {
            log.warn("Old or looped message detected. Ignoring and informing sender");
            if (!peerCache.containsKey(evt.peerID) || evt.sequenceNum > peerCache.get(evt.peerID).sequenceNum) {
                peerCache.put(evt.peerID, evt);
            }
            if (evt.sequenceNum < sequenceNum) { // a looped message of our own sequence number is not answered
                // A stale sender is answered with this peer's own cached event rather than
                // lastReceived.
                whisperUpdate(evt.peerID, peerCache.get(ZyreThreadingManager.getPeerID()));
            }
        }
        else {
            // Only events from this peer move the property's own value; events from other peers
            // live only in peerCache.
            if (evt.peerID.equals(ZyreThreadingManager.getPeerID())) {
                setLocal((T)newValue);
            }

            if (!peerCache.containsKey(evt.peerID)) {
                peerCache.put(evt.peerID, evt);
            }
            else {
                if (evt.sequenceNum > peerCache.get(evt.peerID).sequenceNum) {
                    peerCache.put(evt.peerID, evt);
                }
                else {
                    log.warn("late message from " + evt.peerID + " received, more advanced state already cached");
                    return;
                }
            }
            lastReceived = evt;

            if (sequenceNum != null && evt.sequenceNum > sequenceNum + 1) {
                log.warn("Message sequence skip detected. Some message was skipped");
            }
            sequenceNum = evt.sequenceNum;
        }
    }
}
