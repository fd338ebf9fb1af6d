/*
 * Immutable holder pairing a command, a receiver and a content string.
 */
package networking.zyre;

public class OutgoingMsg {
    final public String cmd;
    final public String receiver;
    final public String content;

    public OutgoingMsg(String cmd, String receiver, String content) {
        this.cmd = cmd;
        this.receiver = receiver;
        this.content = content;
    }
}
