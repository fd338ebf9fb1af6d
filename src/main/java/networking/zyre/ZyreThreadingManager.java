/*
 * Lazily starts a Zyre peer and two daemon threads that share static queues. The send methods
 * start the peer if needed and queue a command; the network thread moves received events into the
 * incoming queue and runs queued commands on the peer; the incoming thread pops each event's name
 * and dispatches it to a handler. Shout and whisper payloads are read as JSON MessageEvents and
 * delivered to listeners registered by subscribe. Callbacks given to whenReady wait until an ENTER
 * event sets the ready flag, and a restart clears that flag.
 */
package networking.zyre;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.AbstractQueue;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import networking.zmq.MessageEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.czmq.Zmsg;
import org.zeromq.zyre.Zyre;

import structures.serialization.JSONHelper;

public class ZyreThreadingManager {

    private static final Logger log = LoggerFactory.getLogger(ZyreThreadingManager.class);

    private static String                                       _selfName                 = null;
    private static Zyre                                         _zyrePeer                 = null;
    private static Thread                                       _zyreNetworkThread        = null;
    private static Thread                                       _zyreIncomingThread       = null;
    /**
     * Callbacks waiting for an ENTER event; whenReady wraps each one so it removes itself from
     * this list after it runs.
     */
    private static List<Runnable>                               whenReadyStack            = new LinkedList<>();
    /**
     * Maps an event name, the first frame of each received message, to its handler; built once and
     * kept across restarts.
     */
    private static HashMap<String, Consumer<Zmsg>>              incomingCmdHandlers;
    /**
     * Maps a queued command name to the peer call that carries it out, given the receiver and the
     * content; built once and kept across restarts.
     */
    private static HashMap<String, BiConsumer<String, String>>  outgoingCmdHandlers;
    /**
     * Filled by caller threads through the send methods and drained by the network thread, so the
     * peer calls for sending all happen on that thread.
     */
    private static AbstractQueue<OutgoingMsg>                   outgoingMsgQueue          = new ConcurrentLinkedQueue<>();
    /**
     * Hands received events from the network thread to the incoming thread; the concurrent queues
     * let the two threads share them without locks.
     */
    private static AbstractQueue<Zmsg>                          incomingMsgQueue          = new ConcurrentLinkedQueue<>();
    /**
     * Listeners keyed by group name for shouts and by the MessageEvent topic for whispers; the
     * lists are copy-on-write, so subscribe can add while the incoming thread iterates.
     */
    private static Map<String, List<Consumer<MessageEvent>>>    topicListeners            = new ConcurrentHashMap<>();

    /**
     * When true the network thread empties the outgoing queue on each pass; otherwise it sends one
     * message per pass between receives.
     */
    private static boolean                                      leader                    = false;
    private static final String                         ENTER               = "ENTER";
    private static final String                         EXIT                = "EXIT";
    private static final String                         JOIN                = "JOIN";
    private static final String                         LEAVE               = "LEAVE";
    private static final String                         WHISPER             = "WHISPER";
    private static final String                         SHOUT               = "SHOUT";

    /**
     * Set by an ENTER event and cleared by resetStartItems; whenReady reads it to decide whether
     * to run a callback now or later.
     */
    private static boolean                              ready;

    /**
     * Synchronized so callers racing through the send methods make a single peer. A new peer is
     * made only when none exists or either worker thread carries an interrupt flag; otherwise the
     * call returns and the running peer is reused.
     */
    private static synchronized void startPeer(){

        if (_zyrePeer == null || _zyreNetworkThread.isInterrupted() || _zyreIncomingThread.isInterrupted()) {

            // Interrupts the old threads first, so the old network thread stops its own peer while
            // the new one starts.
            resetStartItems();

            // No name is passed; the name the peer ends up with is read back into _selfName.
            _zyrePeer = new Zyre(null);
            _selfName = _zyrePeer.name();
            Zyre peer = _zyrePeer; // the network thread stops its own peer, not one that a restart made since

            //set Zyre Manager's function groupings
            if (incomingCmdHandlers == null || incomingCmdHandlers.isEmpty()) {
                // Filled only when the map is absent or empty, so a restart keeps the same
                // handlers.
                incomingCmdHandlers = new HashMap<>();

                incomingCmdHandlers.put(ENTER, ZyreThreadingManager::handleEnter);
                incomingCmdHandlers.put(EXIT, ZyreThreadingManager::handleExit);
                incomingCmdHandlers.put(JOIN, ZyreThreadingManager::handleJoin);
                incomingCmdHandlers.put(LEAVE, ZyreThreadingManager::handleLeave);
                incomingCmdHandlers.put(WHISPER, ZyreThreadingManager::handleWhisper);
                incomingCmdHandlers.put(SHOUT, ZyreThreadingManager::handleShout);

            }

            if (outgoingCmdHandlers == null || outgoingCmdHandlers.isEmpty()) {
                outgoingCmdHandlers = new HashMap<>();

                // These lambdas read _zyrePeer each time they run, so a map built on the first
                // start still reaches a peer made by a later restart. JOIN and LEAVE use the group
                // and ignore the second argument.
                outgoingCmdHandlers.put(WHISPER, (peerUuid, content) -> _zyrePeer.whispers(peerUuid, content));
                outgoingCmdHandlers.put(SHOUT, (group, content) -> _zyrePeer.shouts(group, content));
                outgoingCmdHandlers.put(JOIN, (group, discard) -> _zyrePeer.join(group));
                outgoingCmdHandlers.put(LEAVE, (group, discard) -> _zyrePeer.leave(group));
            }

            // Receives one event, then sends queued commands, and repeats until interrupted.
            _zyreNetworkThread = new Thread(() -> {

                Thread.currentThread().setName("ZYRE NETWORK THREAD");

                // start returns -1 when the peer cannot start; the thread then skips the loop and
                // only logs a warning.
                if (_zyrePeer.start() != -1) {
                    try{
                        // Pause after start before the loop; if interrupted here the flag is
                        // restored, so the do-while runs one pass and then ends.
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        log.error("Failed to start Zyre peer. Interrupted", e);
                        Thread.currentThread().interrupt();
                    }

                    Zmsg lastIncomingMsg = null;
                    _zyrePeer.setSilentTimeout(100);
                    _zyrePeer.socket().setRcvtimeo(10); // recv gives null after 10 ms without an event, so queued messages still go out

                    do {

                        // recv returns null on the 10 ms timeout; only real events are queued,
                        // still carrying their event name as the first frame.
                        lastIncomingMsg  = _zyrePeer.recv();
                        if (lastIncomingMsg != null) {
                            incomingMsgQueue.offer(lastIncomingMsg);
                        }

                        do {
                            if (!outgoingMsgQueue.isEmpty()) {
                                OutgoingMsg msg = outgoingMsgQueue.poll();

                                if (msg != null) {
                                    // The send methods queue only JOIN, LEAVE, WHISPER and SHOUT,
                                    // and each of these has an entry in this map.
                                    BiConsumer<String, String> consumer = outgoingCmdHandlers.get(msg.cmd);

                                    consumer.accept(msg.receiver, msg.content);
                                }
                            }
                        } while (leader && !outgoingMsgQueue.isEmpty());// this will send all outgoing msg when leader, or only one msg at a time when not leader

                    } while (!Thread.interrupted());// loop ends once the thread is interrupted, when resetStartItems restarts the peer

                    // Stops and closes the peer captured at start, once the loop has seen the
                    // interrupt from resetStartItems.
                    peer.stop();
                    peer.close();
                    return;

                }

                // Reached only when start fails; the thread ends without sending anything.
                log.warn("Unable to start Zyre Peer");

            });

            // Drains the incoming queue every 5 ms on its own thread, so handlers and the
            // listeners they call do not hold up the network loop.
            _zyreIncomingThread = new Thread(() -> {
                Thread t = Thread.currentThread();

                t.setName("ZYRE INCOMING MSG THREAD");

                while (!t.isInterrupted()) {

                    //handle all incoming msgs from the zyre peer stored in incomingMsgQueue
                    while (incomingMsgQueue.size() > 0) {
                        Zmsg msg = incomingMsgQueue.poll();
                        // The first frame names the event, such as SHOUT or WHISPER; event names
                        // with no handler, including any the peer raises beyond these six, are
                        // skipped.
                        String cmd = msg.popstr();

                        log.trace(cmd);

                        // events without a registered handler are skipped
                        Consumer<Zmsg> handler = incomingCmdHandlers.get(cmd);
                        if (handler != null) {
                            handler.accept(msg);
                        }
                    }

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        log.error("ZYRE INCOMING THREAD was interrupted", e);
                        t.interrupt(); // keep the flag, so that the loop ends and startPeer sees it
                    }

                }

            });
            // Daemon threads let the JVM exit without the peer being stopped first.
            _zyreIncomingThread.setDaemon(true);
            _zyreNetworkThread.setDaemon(true);
            _zyreNetworkThread.start();
            _zyreIncomingThread.start();
        }

    }

    /**
     * Interrupts both threads, whose loops end on that flag, and clears ready so new whenReady
     * callbacks wait for the next ENTER; callbacks already waiting stay in whenReadyStack.
     */
    private static void resetStartItems() {
        if (_zyreNetworkThread != null) {_zyreNetworkThread.interrupt();}

        if (_zyreIncomingThread != null) {_zyreIncomingThread.interrupt();}

        ready = false;
    }

    /**
     * Each send method makes sure a peer is running and then only queues the command; the network
     * thread performs it later, so the call returns before anything is sent.
     */
    public static void sendJoin(String group){
        startPeer();
        outgoingMsgQueue.offer(new OutgoingMsg(JOIN, group, null));
    }

    public static void sendLeave(String group) {
        startPeer();
        outgoingMsgQueue.offer(new OutgoingMsg(LEAVE, group, null));
    }

    /**
     * peer is the target's uuid, passed to whispers as the receiver.
     */
    public static void sendWhisper(String peer, String content){
        startPeer();
        outgoingMsgQueue.offer(new OutgoingMsg(WHISPER, peer, content));
    }

    public static void sendShout(String group, String content){
        startPeer();
        outgoingMsgQueue.offer(new OutgoingMsg(SHOUT, group, content));
    }


    //incoming command handlers
    private static synchronized void handleEnter(Zmsg msg) {
        // ENTER means another peer was discovered; the frames after the event name start with its
        // uuid and name. Synchronized with whenReady, so no callback can be added between setting
        // ready and running the list.
        String peerUuid = msg.popstr();
        log.trace("  From peer uuid: " + peerUuid);
        String peerName = msg.popstr();
        log.trace("  From peer name: " + peerName);

        ready = true;
        // Iterates a copy because each wrapped callback removes itself from whenReadyStack while
        // running, which would break iteration over the list itself; callbacks run on the incoming
        // thread.
        new LinkedList<>(whenReadyStack).forEach(Runnable::run);
    }

    private static void handleExit(Zmsg msg) {
        String peerUuid = msg.popstr();
        log.trace("  From peer uuid: " + peerUuid);
        String peerName = msg.popstr();
        log.trace("  From peer name: " + peerName);
        String group = msg.popstr();

        System.out.println("  Group: " + group);
    }

    private static void handleJoin(Zmsg msg) {
        // Frames after the event name: peer uuid, peer name, then the group.
        String peerUuid = msg.popstr();
        log.trace("  From peer uuid: " + peerUuid);
        String peerName = msg.popstr();
        log.trace("  From peer name: " + peerName);

        String group = msg.popstr();
        System.out.println("  Group: " + group);
    }

    private static void handleLeave(Zmsg msg) {
        String peerUuid = msg.popstr();
        log.trace("  From peer uuid: " + peerUuid);
        String peerName = msg.popstr();
        log.trace("  From peer name: " + peerName);

        String group = msg.popstr();
        System.out.println("  Group: " + group);
    }

    private static void handleShout(Zmsg msg) {
        String peerUuid = msg.popstr();
        log.trace("  From peer uuid: " + peerUuid);
        String peerName = msg.popstr();
        log.trace("  From peer name: " + peerName);

        // The group frame comes before the content; content that is not valid JSON is logged and
        // dropped.
        String group = msg.popstr();
        System.out.println("  Group: " + group);
        String content = msg.popstr();
        System.out.println("  Content: " + content);
        try {
            MessageEvent evt = JSONHelper.deserialize(content, MessageEvent.class);
            // A group with no listeners yields an empty list, so nothing is called.
            topicListeners.getOrDefault(group, List.of()).forEach(listener -> listener.accept(evt));
        } catch (JsonProcessingException e) {
            log.error("Could not deserialize shout content", e);
        }
    }

    private static void handleWhisper(Zmsg msg) {
        String peerUuid = msg.popstr();
        log.trace("  From peer uuid: " + peerUuid);
        String peerName = msg.popstr();
        log.trace("  From peer name: " + peerName);

        //there isn't a group since whisper is direct communication to another peer
        String content = msg.popstr();
        System.out.println("  Content: " + content);
        try {
            // With no group frame, listeners are found by the topic inside the decoded event, so a
            // whisper reaches the same listeners as a shout to a group of that name.
            MessageEvent evt = JSONHelper.deserialize(content, MessageEvent.class);
            topicListeners.getOrDefault(evt.topic, List.of()).forEach(listener -> listener.accept(evt));
        } catch (JsonProcessingException e) {
            log.error("Could not deserialize whisper content", e);
        }
    }

    /**
     * Runs the callback at once on the caller's thread when ready; otherwise wraps it so it
     * removes itself after running and stores it for handleEnter.
     */
    public static synchronized void whenReady(Runnable whenReady) {
        if(ready){
            whenReady.run();
        }else{
            // A one-element array lets the lambda refer to itself, since a lambda cannot name the
            // variable it is being assigned to.
            Runnable[] selfRemover = new Runnable[1];
            selfRemover[0] = ()-> {
                whenReady.run();
                whenReadyStack.remove(selfRemover[0]);
            };
            whenReadyStack.add(selfRemover[0]);
        }
    }

    public static boolean isReady() { return ready; }

    public static String getPeerID(){
        // Uuid of the peer made by the most recent start.
        return _zyrePeer.uuid();
    }

    /**
     * Adds the listener, then joins a group named after the topic so shouts to it arrive; every
     * call queues a JOIN, even for a topic already joined.
     */
    public static void subscribe(String topic, Consumer<MessageEvent> listener){
        topicListeners.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
        sendJoin(topic);
    }

}
