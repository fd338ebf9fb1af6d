/*
 * Stand-in for the Zyre class of Zyre's Java binding (org.zeromq.zyre), which no registry serves here.
 * A peer of a group chat between processes of this machine (and instances in one process), loopback only:
 * each started peer binds a UDP socket on 127.0.0.1 and leaves a file with its uuid, name and port in the
 * discovery folder, named by the system property zyre.discovery.dir (default: java.io.tmpdir/zyre-peers).
 * Peers that find each other's files say HELLO with their groups, and each side raises ENTER and JOIN events;
 * JOIN, LEAVE, SHOUT and WHISPER then travel as datagrams. A known peer that sends nothing for longer than
 * the silent timeout is reported by recv() as SILENT, once each timeout. A peer that stops says BYE, and the
 * others raise EXIT. recv() gives null once the receive timeout of socket() has passed without an event.
 */
package org.zeromq.zyre;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.zeromq.czmq.Zmsg;
import org.zeromq.czmq.Zsock;

public class Zyre {
    public static final String DISCOVERY_DIR = "zyre.discovery.dir";
    private static final String HELLO = "HELLO", BYE = "BYE", JOIN = "JOIN", LEAVE = "LEAVE", SHOUT = "SHOUT", WHISPER = "WHISPER";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private static class Peer {
        final String name;
        final int port;
        final Set<String> groups = ConcurrentHashMap.newKeySet();
        volatile long lastHeard = System.currentTimeMillis();
        volatile long lastSilent = 0;

        Peer(String name, int port) {
            this.name = name;
            this.port = port;
        }
    }

    private final String uuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    private final String name;
    private final Set<String> groups = ConcurrentHashMap.newKeySet();
    private final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private final BlockingQueue<Zmsg> events = new LinkedBlockingQueue<>();
    private volatile int silentTimeout = 5000;
    private final Zsock inbox = new Zsock();
    private DatagramSocket socket;
    private Path discoveryDir;

    public Zyre(String name) {
        this.name = name != null ? name : uuid.substring(0, 6);
    }

    public String name() {
        return name;
    }

    public String uuid() {
        return uuid;
    }

    public void setSilentTimeout(int millis) {
        silentTimeout = millis;
    }

    /** @return the socket that events arrive on, for its options */
    public Zsock socket() {
        return inbox;
    }

    /**
     * Binds the socket, leaves this peer's file in the discovery folder and starts looking for peers.
     * @return 0, or -1 when it can't
     */
    public int start() {
        try {
            socket = new DatagramSocket(0, LOOPBACK);
            String tmp = Path.of(System.getProperty("java.io.tmpdir"), "zyre-peers").toString();
            discoveryDir = Files.createDirectories(Path.of(System.getProperty(DISCOVERY_DIR, tmp)));
            Path draft = Files.createTempFile(discoveryDir, ".", ".tmp");
            Files.write(draft, List.of(uuid, name, String.valueOf(socket.getLocalPort())));
            Path card = Files.move(draft, discoveryDir.resolve(uuid), StandardCopyOption.ATOMIC_MOVE);
            card.toFile().deleteOnExit();
        } catch (IOException e) {
            return -1;
        }
        daemon(this::receive, "zyre receive " + name);
        daemon(this::discover, "zyre discovery " + name);
        return 0;
    }

    /** Takes this peer's file away, says BYE to the known peers and closes the socket. */
    public void stop() {
        if (socket == null || socket.isClosed()) {
            return;
        }
        discoveryDir.resolve(uuid).toFile().delete();
        peers.values().forEach(peer -> send(peer.port, BYE, uuid));
        socket.close();
    }

    public void close() {
        stop();
    }

    /**
     * @return the next event, waiting for it; a SILENT event for a peer that has said nothing for the silent timeout;
     * null once the receive timeout has passed, or when the thread is interrupted
     */
    public Zmsg recv() {
        long end = System.currentTimeMillis() + inbox.rcvtimeo();
        try {
            while (true) {
                Zmsg event = events.poll(10, TimeUnit.MILLISECONDS);
                if (event != null) {
                    return event;
                }
                long now = System.currentTimeMillis();
                for (Map.Entry<String, Peer> p : peers.entrySet()) {
                    Peer peer = p.getValue();
                    if (now - Math.max(peer.lastHeard, peer.lastSilent) > silentTimeout) {
                        peer.lastSilent = now;
                        return new Zmsg("SILENT", p.getKey(), peer.name);
                    }
                }
                if (inbox.rcvtimeo() >= 0 && now >= end) {
                    return null;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public int join(String group) {
        if (groups.add(group)) {
            peers.values().forEach(peer -> send(peer.port, JOIN, uuid, group));
        }
        return 0;
    }

    public int leave(String group) {
        if (groups.remove(group)) {
            peers.values().forEach(peer -> send(peer.port, LEAVE, uuid, group));
        }
        return 0;
    }

    /** sends the content to the other peers in the group */
    public int shouts(String group, String content) {
        for (Peer peer : peers.values()) {
            if (peer.groups.contains(group)) {
                send(peer.port, SHOUT, uuid, group, content);
            }
        }
        return 0;
    }

    /** sends the content to one peer */
    public int whispers(String peerUuid, String content) {
        Peer peer = peers.get(peerUuid);
        return peer == null ? -1 : send(peer.port, WHISPER, uuid, content);
    }

    private static void daemon(Runnable work, String name) {
        Thread t = new Thread(work, name);
        t.setDaemon(true);
        t.start();
    }

    /** says hello to each peer in the discovery folder that is not known yet */
    private void discover() {
        while (!socket.isClosed()) {
            try (DirectoryStream<Path> cards = Files.newDirectoryStream(discoveryDir, card -> !card.getFileName().toString().startsWith("."))) {
                for (Path card : cards) {
                    List<String> lines = Files.readAllLines(card);
                    if (lines.size() == 3 && !lines.get(0).equals(uuid) && !peers.containsKey(lines.get(0))) {
                        sendHello(Integer.parseInt(lines.get(2)));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // a card that went away or is unreadable is tried again on the next round
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void sendHello(int port) {
        List<String> frames = new ArrayList<>(List.of(HELLO, uuid, name, String.valueOf(socket.getLocalPort())));
        frames.addAll(groups);
        send(port, frames.toArray(new String[0]));
    }

    private void receive() {
        byte[] buffer = new byte[65535];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            List<String> f = new ArrayList<>();
            try {
                socket.receive(packet);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, 0, packet.getLength()));
                while (in.available() > 0) {
                    f.add(new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                return;
            }
            String from = f.get(1);
            Peer peer = peers.get(from);
            if (f.get(0).equals(HELLO)) {
                if (peer == null) {
                    peer = new Peer(f.get(2), Integer.parseInt(f.get(3)));
                    peers.put(from, peer);
                    // Here ENTER carries only the peer's uuid and name; in Zyre it also carries
                    // the peer's headers and address.
                    events.add(new Zmsg("ENTER", from, peer.name));
                    sendHello(peer.port);
                }
                for (String group : f.subList(4, f.size())) {
                    if (peer.groups.add(group)) {
                        events.add(new Zmsg(JOIN, from, peer.name, group));
                    }
                }
            } else if (peer == null) {
                continue;
            } else if (f.get(0).equals(BYE)) {
                peers.remove(from);
                events.add(new Zmsg("EXIT", from, peer.name));
            } else if (f.get(0).equals(JOIN) && peer.groups.add(f.get(2))) {
                events.add(new Zmsg(JOIN, from, peer.name, f.get(2)));
            } else if (f.get(0).equals(LEAVE) && peer.groups.remove(f.get(2))) {
                events.add(new Zmsg(LEAVE, from, peer.name, f.get(2)));
            } else if (f.get(0).equals(SHOUT)) {
                events.add(new Zmsg(SHOUT, from, peer.name, f.get(2), f.get(3)));
            } else if (f.get(0).equals(WHISPER)) {
                events.add(new Zmsg(WHISPER, from, peer.name, f.get(2)));
            }
            peer.lastHeard = System.currentTimeMillis();
        }
    }

    private int send(int port, String... frames) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (String frame : frames) {
                byte[] b = frame.getBytes(StandardCharsets.UTF_8);
                out.writeInt(b.length);
                out.write(b);
            }
            // Each message is one loopback datagram, so frames too big for a datagram make send
            // fail and give -1, unlike Zyre, which carries messages over ZeroMQ connections.
            socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), LOOPBACK, port));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
