/*
 * Shared value that every peer on the topic treats as one state, following the base property's
 * rules unchanged. The private constructor limits creation to the factories. createFromLocal
 * announces the value along with its type. createFromRemote rebuilds the value from a received
 * event and then follows later events on the topic.
 */
package networking.zyre;

import com.fasterxml.jackson.core.JsonProcessingException;

import networking.zmq.MessageEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import structures.serialization.JSONHelper;

public class ZMQSingletonProperty<T> extends ZMQDataProperty<T> {
    private static final Logger log = LoggerFactory.getLogger(ZMQSingletonProperty.class);

    private ZMQSingletonProperty(String topic, T data) {
        super(topic, data);
    }

    public static <T> ZMQSingletonProperty<T> createFromLocal(String topic, T data) {
        ZMQSingletonProperty<T> prop = new ZMQSingletonProperty<>(topic, data);
        setupNewProperty(topic, prop);
        return prop;
    }

    public static ZMQSingletonProperty<?> createFromRemote(String topic, MessageEvent event) {
        Object obj = getValueFromEvent(event);
        ZMQSingletonProperty<?> prop = new ZMQSingletonProperty<>(topic, obj);
        ZyreThreadingManager.subscribe(topic, (evt) -> {
            try {
                prop.recordUpdate(evt, JSONHelper.deserialize(evt.content, prop._type));
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        });
        return prop;
    }
}
