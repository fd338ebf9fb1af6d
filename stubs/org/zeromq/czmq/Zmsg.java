/*
 * Stand-in for the Zmsg class of CZMQ's Java binding (org.zeromq.czmq), which no registry serves here.
 * It is only a list of string frames, with the one member the project calls: popstr().
 */
package org.zeromq.czmq;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class Zmsg {
    private final Deque<String> frames;

    public Zmsg(String... frames) {
        this.frames = new ArrayDeque<>(Arrays.asList(frames));
    }

    /**
     * @return the next frame, or null when there is none left
     */
    public String popstr() {
        return frames.pollFirst();
    }

    @Override
    public String toString() {
        return String.join(" | ", frames);
    }
}
