/*
 * Stand-in for the ZyreEvent class of Zyre's Java binding (org.zeromq.zyre), which no registry serves here.
 * It takes the next event of a peer and prints it.
 */
package org.zeromq.zyre;

import org.zeromq.czmq.Zmsg;

public class ZyreEvent {
    private final Zmsg event;

    public ZyreEvent(Zyre node) {
        event = node.recv();
    }

    public void print() {
        System.out.println("ZyreEvent: " + event);
    }
}
