/*
 * Shared property that also keeps a bounded history of the events it has seen, together with their
 * values. Accepted events update the value and are appended to the history. Stale events are
 * appended too, unless the same peer and number are already present, and they trigger a catch-up
 * in which every tracked event newer than the stale one is whispered to its sender. track() drops
 * the oldest entry once the history exceeds the size limit.
 */
package networking.zyre;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import networking.zmq.MessageEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import structures.serialization.JSONHelper;

/**
 * Each entry in track has its value at the same index in trackValues; the two lists grow and
 * shrink together.
 */
public class ZMQTrackedDataProperty<T> extends ZMQDataProperty<T> {
    private static final Logger log = LoggerFactory.getLogger(ZMQTrackedDataProperty.class);
    private List<MessageEvent> track = new LinkedList<>();
    private List<T> trackValues = new LinkedList<>();
    private int _maxSize;

    /**
     * super(...) runs the overridden recordUpdate while these fields are still null and _maxSize
     * is 0, so the first value is added here instead.
     */
    private ZMQTrackedDataProperty(String topic, T data, int maxSize) {
        super(topic, data);
        _maxSize = maxSize;
        track(lastReceived, data);
    }

    public static <T> ZMQTrackedDataProperty<T> createFromLocal(String topic, T data, int maxSize) {
        ZMQTrackedDataProperty<T> prop = new ZMQTrackedDataProperty<T>(topic, data, maxSize);
        setupNewProperty(topic, prop);
        return prop;
    }

    public static ZMQTrackedDataProperty<?> createFromRemote(String topic, MessageEvent event, int maxSize) {
        Object obj = getValueFromEvent(event);
        ZMQTrackedDataProperty<?> prop = new ZMQTrackedDataProperty<>(topic, obj, maxSize);
        ZyreThreadingManager.subscribe(topic, (evt) -> {
            try {
                prop.recordUpdate(evt, JSONHelper.deserialize(evt.content, prop._type));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        });
        return prop;
    }

    /**
     * Returns the list itself, not a copy, so callers see later appends and evictions.
     */
    public List<T> getHistory() {
        return trackValues;
    }

    @Override
    protected void recordUpdate(MessageEvent evt, Object newValue) {
        if (sequenceNum != null && evt.sequenceNum <= sequenceNum) {
            log.warn("Old or looped message detected. Ignoring and informing sender");
            if (!peerCache.containsKey(evt.peerID) || evt.sequenceNum > peerCache.get(evt.peerID).sequenceNum) {
                peerCache.put(evt.peerID, evt);
            }
            // loop backwards over the whole track, informing the sender of known messages since they have missed the memo;
            // an old message recorded late stands after newer ones
            boolean thiscached = false;
            // Example: tracked numbers 3, 4, 5 and a stale event numbered 4 from peer P. Only 5 is
            // whispered back, newest first, and the event is not re-added if the tracked 4 came
            // from P.
            for (int i=track.size() - 1; i >= 0; i--) {
                if (track.get(i).sequenceNum > evt.sequenceNum) { // only what the sender has not seen
                    whisperUpdate(evt.peerID, track.get(i));
                }
                if (track.get(i).sequenceNum == evt.sequenceNum &&
                        Objects.equals(track.get(i).peerID, evt.peerID)) {
                    thiscached = true;
                }
            }
            // record the message even if its not the latest
            if (!thiscached) {
                track(evt, (T)newValue);
            }
        }
        else {
            // The value is stored before the per-peer check, so a late event still sets it even
            // though it returns before being tracked.
            setLocal((T)newValue);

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
            track(evt, (T)newValue);

            if (sequenceNum != null && evt.sequenceNum > sequenceNum + 1) {
                log.warn("Message sequence skip detected. Some message was skipped");
            }
            sequenceNum = evt.sequenceNum;
        }
    }

    private void track(MessageEvent evt, T data) {
        if (track == null) return; // the first value is tracked once the constructor has made the lists
        track.add(evt);
        trackValues.add(data);
        // With maxSize 3, the fourth add evicts index 0. With maxSize 0 or less, each add is
        // removed at once, leaving the history empty.
        if (track.size() > _maxSize) {
            track.remove(0);
            trackValues.remove(0);
        }
    }
}
