/*
 * Stand-in for the Zsock class of CZMQ's Java binding (org.zeromq.czmq), which no registry serves here.
 * It holds the one option the project sets on a Zyre node's socket: the receive timeout, which Zyre.recv() keeps.
 */
package org.zeromq.czmq;

public class Zsock {
    private volatile int rcvtimeo = -1;

    /** @param rcvtimeo milliseconds that a receive waits before it gives null; -1 waits for ever */
    public void setRcvtimeo(int rcvtimeo) {
        this.rcvtimeo = rcvtimeo;
    }

    public int rcvtimeo() {
        return rcvtimeo;
    }
}
