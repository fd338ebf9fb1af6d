package networking.zmq;

/**
 * Class {@link MessageEvent} holds the metadata for a Zyre message
 */
public class MessageEvent {
    /**
     * Receivers drop events numbered no higher than the last one they accepted.
     */
    public long sequenceNum;
    public String peerID;

    public String content;

    /**
     * Class name, filled only on a property's first shout.
     */
    public String fqTypeRef;
    public String topic;
}
