package net.quaritor.mobicontrol.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import net.quaritor.comm.RemoteControlMessage;
import net.quaritor.comm.TestServer;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.pocket.PocketCommMsg;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the server side of a remote control session over {@link TestServer}: message 100 with
 * the session start (command 1), the challenge (command 8) and pocket frames both ways.
 */
final class RcWire implements Closeable {

    final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    final TestServer server;
    /** Message 100 flags of the next session start (0x10 commands, 0x02 force) and the stage the agent answered. */
    int flags = 0x10;
    int stage;

    RcWire() throws IOException {
        server = new TestServer().pumping(host);
        // Give the files directory fixed storage figures (1000 blocks, 400 free, 400 available) so
        // the agent's storage queries have an answer.
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 400, 400);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Connects the agent to the server, starts a session and makes it active. */
    void activeSession(Injector injector) throws Exception {
        server.start(injector);
        // Version 1.8; a status of 0 means the agent accepted the session.
        assertEquals("session accepted", 0, startSession(1, 8));
        activate();
    }

    /** The 8-byte challenge (command 8) and its answer make the session active. */
    void activate() throws Exception {
        // The server's 8-byte challenge. The agent answers with a command 8 of its own.
        sendPocket(8, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        PocketCommMsg challenge = expectPocket(8);
        // That challenge goes back unchanged as the answer. The agent's next command 8 is read so
        // no frame is left queued for the test.
        sendPocket(8, challenge.getPayload().copyUsed());
        expectPocket(8);
    }

    /** Sends message 100 carrying command 1 (session start) and gives the session status the agent answered. */
    int startSession(int major, int minor) throws Exception {
        BinaryBuffer start = new BinaryBuffer();
        // The session start record, field by field as the agent reads it; only major and minor
        // vary between calls.
        start.writeInt(0);
        start.writeInt(0);
        start.writeUnsignedByte(1);
        start.writeUnsignedByte(0);
        start.writeShort(0);
        start.writeUnsignedByte(major);
        start.writeUnsignedByte(minor);
        start.writeShort(0);
        start.writeString("");
        BinaryBuffer commands = new BinaryBuffer();
        // Command 1 (session start) with its record as a sized array, followed by a 0 byte.
        commands.writeUnsignedByte(1);
        commands.writeSizedArray(start.copyUsed());
        commands.writeUnsignedByte(0);

        BinaryBuffer body = new BinaryBuffer();
        body.writeString("key");
        body.writeString("token");
        body.writeInt(0);
        body.writeInt(30);
        body.writeInt(0);
        body.writeInt(0);
        body.writeInt(1);
        // Taken from the flags field, so a test sets flags before calling.
        body.writeInt(flags);
        body.writeString("");
        body.writeSizedArray(commands.copyUsed());
        server.send(TestServer.raw(100, body));

        // The agent answers with its own message 100.
        byte[] frame = server.expect(100, 15);
        BinaryBuffer fields = TestServer.body(frame);
        // Two strings come before the stage.
        fields.readString();
        fields.readString();
        stage = fields.readInt();
        RemoteControlMessage reply = TestServer.decode(frame, new RemoteControlMessage(TestServer.LOG));
        BinaryBuffer results = reply.getPcCommands();
        // The results repeat the command number 1, then a 0 status, then the answer as a byte
        // array.
        assertEquals(1, results.nextByte());
        assertEquals("command handled", 0, results.readInt());
        BinaryBuffer answer = new BinaryBuffer(results.readByteArray());
        assertEquals("answer size", 8, answer.readShort());
        // The answer starts with its size, 8; the next byte, read unsigned, is the session status.
        return answer.nextByte() & 0xFF;
    }

    void sendPocket(int command, byte[] payload) throws Exception {
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG, command, true);
        msg.getPayload().writeBytes(payload, 0, payload.length);
        BinaryBuffer frame = new BinaryBuffer();
        // Serialised and parsed with the same byte argument 0 on both sides.
        msg.serialize(frame, 1, (byte) 0);
        server.sendRaw(frame.copyUsed());
    }

    void sendPocket(int command, BinaryBuffer payload) throws Exception {
        sendPocket(command, payload.copyUsed());
    }

    /** The next pocket frame from the agent; command -1 takes any command. */
    PocketCommMsg expectPocket(int command) throws Exception {
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG);
        // The frame must parse as a pocket message; any message code is taken.
        assertTrue(msg.deserialize(new BinaryBuffer(server.expect(-1, 15)), (byte) 0));
        if (command >= 0) {
            assertEquals(command, msg.getCommand());
        }
        return msg;
    }

    /** Runs the host until the condition holds (at most 10 s). */
    boolean await(Callable<Boolean> condition) throws Exception {
        // A wall-clock bound of 10 s. The condition is checked once more after the loop, so its
        // last state decides.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            host.runFor(0.1);
        }
        return condition.call();
    }

    String awaitNotification(String part) throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        String text = "";
        long end = System.currentTimeMillis() + 10000;
        // Polls only the remote control notification and returns the last text seen, or "" if none
        // was shown within 10 s.
        while (!text.contains(part) && System.currentTimeMillis() < end) {
            host.runFor(0.1);
            android.app.Notification shown = org.robolectric.Shadows.shadowOf(manager).getNotification(RemoteControlNotifier.NOTIFICATION_ID);
            text = shown == null ? "" : String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        return text;
    }

    /**
     * A file path encoded as a buffer string, ready to send as a pocket payload.
     */
    static byte[] path(File file) throws IOException {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeString(file.getPath());
        return buffer.copyUsed();
    }

    /**
     * The screen engine lifecycle of the running session, which RemoteControlPocketHandlerFactory builds: the handler
     * of message 100 holds the session, whose command engine holds the lifecycle (private fields, read here).
     */
    static ScreenEngineLifecycle engineLifecycle(Injector injector) throws Exception {
        Map<Integer, ?> handlers = injector.getInstance(Key.get(
                new TypeLiteral<Map<Integer, net.quaritor.mobicontrol.location.IncomingMessageHandler>>() {}, net.quaritor.comm.BindingQualifier.class));
        // The handler registered for message 100.
        Object handler = handlers.get(100);
        // Private fields read by reflection: renaming rcSession or listener breaks this helper at
        // run time.
        java.lang.reflect.Field session = handler.getClass().getDeclaredField("rcSession");
        session.setAccessible(true);
        RemoteControlCmdEngine engine = ((RemoteControlPocketHandler) session.get(handler)).getEngine();
        java.lang.reflect.Field listener = RemoteControlCmdEngine.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (ScreenEngineLifecycle) listener.get(engine);
    }
}
