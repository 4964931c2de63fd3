package net.quaritor.comm;

import static org.junit.Assert.assertNotNull;

import com.google.inject.Injector;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.pocket.PocketCommMsg;

/**
 * Test support: a management server on 127.0.0.1 (free port) that speaks the agent's framing with
 * the project's message classes. Frames the agent sends are kept in arrival order.
 */
public final class TestServer implements Closeable {

    /**
     * A logger with no outputs, shared by every message the tests build.
     */
    public static final Logger LOG = new Logger(Collections.emptyList());

    /**
     * Volatile because listenAgain replaces the listener while acceptor threads and the test
     * thread read it.
     */
    private volatile ServerSocket listener;
    private final int port;
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    /**
     * Iterating a synchronized list requires holding its lock, as expectAnyOrder and
     * describeSkipped do.
     */
    private final List<byte[]> skipped = Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * Replaced by accept on the test thread, and read by sendRaw and dropConnection.
     */
    private volatile Socket socket;
    /**
     * Written by the reader thread and polled by the test thread.
     */
    private volatile boolean closedByAgent;

    /**
     * Sockets from every accept thread, handed to accept() in arrival order.
     */
    private final BlockingQueue<Socket> connections = new LinkedBlockingQueue<>();
    private Launcher.Host host;

    private final javax.net.ServerSocketFactory factory;

    public TestServer() throws IOException {
        this(javax.net.ServerSocketFactory.getDefault());
    }

    /** A server whose sockets come from the factory (e.g. TLS). */
    public TestServer(javax.net.ServerSocketFactory factory) throws IOException {
        this.factory = factory;
        listener = factory.createServerSocket();
        // Address reuse must be set before bind, so listenAgain can rebind the same port right
        // after goDown.
        listener.setReuseAddress(true);
        // Port 0 lets the system pick a free port, which is then fixed for listenAgain.
        listener.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        port = listener.getLocalPort();
        startAccepting();
    }

    private void startAccepting() {
        // Each acceptor thread keeps its own listener and ends when that listener is closed.
        final ServerSocket current = listener;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    connections.add(current.accept());
                }
            } catch (IOException e) {
                // closed
            }
        }, "test-server-accept");
        // Daemon threads do not keep the test JVM alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** While waiting, runs the host's looper, started services and alarms. */
    public TestServer pumping(Launcher.Host host) {
        this.host = host;
        return this;
    }

    /**
     * With a host, waiting means running the agent for that time; without one the agent gets no
     * turns from here.
     */
    private void pause(long millis) throws InterruptedException {
        if (host != null) {
            host.runFor(millis / 1000.0);
        } else {
            Thread.sleep(millis);
        }
    }

    public int port() {
        return port;
    }

    /** Puts setup.ini-style settings pointing at this server (plain socket) into the agent's storage. */
    public void register(Injector injector) {
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        put(settings, "Connection", "DeploySvr1", "127.0.0.1:" + port());
        put(settings, "Info", "SiteName", "Lab");
        put(settings, "Device", "DeviceClass", "Test");
        put(settings, "Device", "DeviceName", "Dev1");
        // TLS off matches the plain sockets of the default factory.
        put(settings, "Comm", "TLS", "0");
    }

    public static void put(SettingsStorage settings, String section, String key, String value) {
        settings.putValue(SettingsKey.forNameAndKey(section, key), SettingsValue.fromString(value));
    }

    /** The service command that a network change sends, over the bus. */
    public static void connect(Injector injector) {
        injector.getInstance(MessageBus.class).sendMessage(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
    }

    /** The usual start: settings for this server, the connect command, the connection and the agent's device info (22). */
    public byte[] start(Injector injector) throws Exception {
        register(injector);
        connect(injector);
        // The agent may take up to 20 s to connect and another 20 s to send its device info (22).
        accept(20);
        return expect(22, 20);
    }

    /** Message 21 (server result) with a code and, if given, the extra int. */
    public static BaseMsg result(int code, int... extra) {
        BinaryBuffer body = new BinaryBuffer();
        body.writeInt(code);
        // Extra ints follow the code, in the given order.
        for (int value : extra) {
            body.writeInt(value);
        }
        return raw(21, body);
    }

    /** Closes the connection and stops listening (the server is down) until {@link #listenAgain()}. */
    public void goDown() throws IOException {
        dropConnection();
        // Closing the listener also ends its acceptor thread.
        listener.close();
    }

    /** Listens again on the same port. */
    public void listenAgain() throws IOException {
        final ServerSocket again = factory.createServerSocket();
        again.setReuseAddress(true);
        // The same port as before, so the agent's stored address still points here.
        again.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        listener = again;
        startAccepting();
    }

    /** Waits for the agent's connection and starts reading its frames. */
    public TestServer accept(double seconds) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        Socket next = null;
        // Each round waits 50 ms for a socket, then runs the host for 100 ms, so the agent can
        // connect during the wait.
        while (next == null && System.currentTimeMillis() < end) {
            next = connections.poll(50, TimeUnit.MILLISECONDS);
            if (next == null) {
                pause(100);
            }
        }
        // On timeout this throws AssertionError, which connectedAgain turns into false.
        assertNotNull("the agent did not connect", next);
        socket = next;
        // Frames left from the previous connection are dropped. Skipped frames are not.
        frames.clear();
        closedByAgent = false;
        // The reader keeps its own socket, so a later accept cannot make it read the new one.
        final Socket current = socket;
        Thread reader = new Thread(() -> read(current), "test-server-reader");
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    private void read(Socket current) {
        try {
            DataInputStream in = new DataInputStream(current.getInputStream());
            while (true) {
                // The length is big-endian and counts its own 4 bytes. Writing it back into
                // data[0..3] keeps the frame exactly as sent.
                int length = in.readInt();
                byte[] data = new byte[length];
                data[0] = (byte) (length >>> 24);
                data[1] = (byte) (length >>> 16);
                data[2] = (byte) (length >>> 8);
                data[3] = (byte) length;
                in.readFully(data, 4, length - 4);
                frames.add(data);
            }
        } catch (IOException e) {
            // Any read failure sets this, including our own close and a clean end of stream.
            closedByAgent = true;
        }
    }

    /** True once the agent closed the connection (or it broke). */
    public boolean closedByAgent(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!closedByAgent && System.currentTimeMillis() < end) {
            pause(100);
        }
        return closedByAgent;
    }

    /** True when the agent opens another connection within the time. */
    public boolean connectedAgain(double seconds) throws IOException, InterruptedException {
        try {
            accept(seconds);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** The next frame of that message type (pocket frames: type -1), skipping others; fails after the time. */
    public byte[] expect(int type, double seconds) throws InterruptedException {
        byte[] frame = poll(type, seconds);
        assertNotNull("no message " + type + " from the agent; other frames: " + describeSkipped(), frame);
        return frame;
    }

    /** As expect, but also takes a frame of that type that an earlier expect skipped (order not fixed). */
    public byte[] expectAnyOrder(int type, double seconds) throws InterruptedException {
        synchronized (skipped) {
            for (byte[] frame : skipped) {
                // Byte 4, right after the length, is the message type.
                if ((frame[4] & 0xFF) == type) {
                    // The method returns right after removing, so the loop never advances past the
                    // removal.
                    skipped.remove(frame);
                    return frame;
                }
            }
        }
        return expect(type, seconds);
    }

    /** As expect, but null when none came. */
    public byte[] poll(int type, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (true) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            // Polls for at most 100 ms, then runs the host for 50 ms, so the agent keeps working
            // while the test waits.
            byte[] frame = frames.poll(Math.min(left, 100), TimeUnit.MILLISECONDS);
            if (frame == null) {
                pause(50);
                continue;
            }
            // Pocket frames are recognised by their own size field and match only type -1.
            boolean pocket = PocketCommMsg.peekSize(frame, 0, frame.length) > 0;
            if (pocket ? type == -1 : (frame[4] & 0xFF) == type) {
                return frame;
            }
            // Non-matching frames are never returned by expect. They stay available for
            // expectAnyOrder and the failure message.
            skipped.add(frame);
        }
    }

    /** Reads the frame into the given message (header and body). */
    public static <T extends BaseMsg> T decode(byte[] frame, T msg) throws IOException {
        // A frame the message cannot parse fails the test as an IOException instead of yielding
        // half-filled fields.
        if (!msg.deserialize(new BinaryBuffer(frame))) {
            throw new IOException("undecodable frame for " + msg.getClass().getSimpleName());
        }
        return msg;
    }

    public <T extends BaseMsg> T expect(T msg, double seconds) throws Exception {
        return decode(expect(msg.getType(), seconds), msg);
    }

    public void send(BaseMsg msg) throws IOException {
        BinaryBuffer frame = new BinaryBuffer();
        msg.serialize(frame);
        sendRaw(frame.copyUsed());
    }

    /**
     * Synchronized so two senders cannot interleave bytes on the socket.
     */
    public synchronized void sendRaw(byte[] frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(frame);
        out.flush();
    }

    /** A message whose body is given as bytes. */
    public static BaseMsg raw(int type, BinaryBuffer body) {
        // readBody reads nothing, so a raw message is only for sending; received bodies are read
        // with body().
        return new BaseMsg(LOG, type) {
            @Override
            protected boolean writeBody(BinaryBuffer buffer) {
                // Only the used size of the body is written, not the whole backing array.
                buffer.writeBytes(body.getData(), 0, body.size());
                return true;
            }

            @Override
            protected boolean readBody(BinaryBuffer buffer) {
                return true;
            }
        };
    }

    /** Body of a message: the bytes after the header. */
    public static BinaryBuffer body(byte[] frame) {
        BinaryBuffer buffer = new BinaryBuffer(frame);
        // The body starts right after the fixed-size header.
        buffer.setPosition(MsgHeader.SIZE);
        return buffer;
    }

    private String describeSkipped() {
        StringBuilder text = new StringBuilder();
        synchronized (skipped) {
            for (byte[] frame : skipped) {
                text.append(frame[4] & 0xFF).append(' ');
            }
        }
        return text.toString();
    }

    public void dropConnection() throws IOException {
        // Before the first accept there is no socket to close.
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void close() throws IOException {
        dropConnection();
        listener.close();
    }
}
