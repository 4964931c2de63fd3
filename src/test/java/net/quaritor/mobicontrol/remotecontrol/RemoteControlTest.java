package net.quaritor.mobicontrol.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.io.File;
import java.nio.file.Files;
import net.quaritor.comm.RemoteControlMessage;
import net.quaritor.comm.TestServer;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.pocket.PocketCommMsg;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote control: message 100 opens the session, pocket frames carry the commands. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final TestServer server;

    public RemoteControlTest() throws Exception {
        server = new TestServer().pumping(host);
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 400, 400);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void sessionStartAndChallengeMakeTheSessionActiveAndFileListingIsAnswered() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        assertEquals("session accepted", 0, startSession(1, 8));

        sendPocket(8, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        PocketCommMsg challenge = expectPocket(8);
        sendPocket(8, challenge.getPayload().copyUsed());
        expectPocket(8);

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rc");
        dir.mkdirs();
        Files.write(new File(dir, "seen.txt").toPath(), new byte[4]);
        BinaryBuffer list = new BinaryBuffer();
        list.writeString(dir.getPath() + "/*");
        list.writeUnsignedByte(0);
        sendPocket(90, list.copyUsed());
        PocketCommMsg listing = expectPocket(90);
        assertTrue("listing names the file", new String(listing.getPayload().copyUsed(), "UTF-16LE").contains("seen.txt"));
    }

    @Test
    public void wrongVersionIsRefused() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        assertEquals("version mismatch", 3, startSession(1, 7));
    }

    @Test
    public void filesAreWrittenReadAndDeletedOnlyInAnActiveSession() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rc-files");
        dir.mkdirs();
        File kept = new File(dir, "kept.txt");
        Files.write(kept.toPath(), new byte[] {1});
        assertEquals(0, startSession(1, 8));
        sendPocket(100, path(kept));
        activate();
        assertTrue("no file command before the session is active", kept.exists());

        File file = new File(dir, "new.txt");
        BinaryBuffer open = new BinaryBuffer();
        open.writeString(file.getPath());
        open.writeInt(5);
        open.writeInt(1024);
        sendPocket(102, open.copyUsed());
        assertEquals("write opened", 0, expectPocket(102).getParam2());
        sendPocket(103, "hello".getBytes("UTF-8"));
        assertEquals("data written", 0, expectPocket(103).getParam2());
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        BinaryBuffer read = new BinaryBuffer();
        read.writeString(file.getPath());
        read.writeInt(1024);
        sendPocket(104, read.copyUsed());
        PocketCommMsg stat = expectPocket(-1);
        assertEquals(0, stat.getParam2());
        assertEquals("size", 5, stat.getPayload().readInt());
        BinaryBuffer chunk = new BinaryBuffer();
        chunk.writeInt(1);
        chunk.writeInt(1024);
        sendPocket(105, chunk.copyUsed());
        assertEquals("ello", new String(expectPocket(-1).getPayload().copyUsed(), "UTF-8"));

        sendPocket(100, path(file));
        assertEquals("deleted", 0, expectPocket(100).getParam2());
        assertTrue(!file.exists());
        sendPocket(100, path(file));
        assertEquals("not found", 2, expectPocket(100).getParam2());
    }

    @Test
    public void keyAndTouchInputReachTheEngineAndSessionEndNotifiesAndAllowsANewSession() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        assertEquals(0, startSession(1, 8));
        activate();
        BinaryBuffer key = new BinaryBuffer();
        key.writeInt(android.view.KeyEvent.KEYCODE_HOME);
        sendPocket(40, key.copyUsed());
        ScreenEngineCallback engine = injector.getInstance(ScreenEngineCallback.class);
        long end = System.currentTimeMillis() + 10000;
        while (engine.getInputCount() == 0 && System.currentTimeMillis() < end) {
            host.runFor(0.1);
        }
        android.view.KeyEvent event = (android.view.KeyEvent) engine.getLastInput();
        assertEquals(android.view.KeyEvent.KEYCODE_HOME, event.getKeyCode());
        assertEquals(android.view.KeyEvent.ACTION_DOWN, event.getAction());
        BinaryBuffer touch = new BinaryBuffer();
        touch.writeInt(android.view.MotionEvent.ACTION_DOWN);
        touch.writeInt(30);
        touch.writeInt(40);
        sendPocket(47, touch.copyUsed());
        end = System.currentTimeMillis() + 10000;
        while (engine.getInputCount() < 2 && System.currentTimeMillis() < end) {
            host.runFor(0.1);
        }
        android.view.MotionEvent motion = (android.view.MotionEvent) engine.getLastInput();
        assertEquals("x", 30, (int) motion.getX());
        assertEquals("y", 40, (int) motion.getY());

        sendPocket(23, new byte[0]);
        assertEquals("Remote control session terminated", awaitNotification("terminated"));
        assertEquals("a new session is accepted", 0, startSession(1, 8));
        activate();
    }

    @Test
    public void aSecondSessionIsRefusedWhileOneRunsUnlessForced() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        assertEquals(0, startSession(1, 8));
        assertEquals("started", 1, stage);
        activate();
        startSession(1, 8);
        assertEquals("refused", -1, stage);
        flags = 0x12;
        assertEquals(0, startSession(1, 8));
        assertEquals("forced: the old session ends, a new one starts", 1, stage);
        activate();
    }

    /** Message 100 flags of the next session start (0x10 commands, 0x02 force) and the stage the agent answered. */
    private int flags = 0x10;
    private int stage;

    @Test
    public void droppedServerConnectionEndsTheSession() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        assertEquals(0, startSession(1, 8));
        activate();
        server.dropConnection();
        assertEquals("Remote control session terminated", awaitNotification("terminated"));
    }

    private String awaitNotification(String part) throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        String text = "";
        long end = System.currentTimeMillis() + 10000;
        while (!text.contains(part) && System.currentTimeMillis() < end) {
            host.runFor(0.1);
            android.app.Notification shown = org.robolectric.Shadows.shadowOf(manager).getNotification(RemoteControlNotifier.NOTIFICATION_ID);
            text = shown == null ? "" : String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        return text;
    }

    private static byte[] path(File file) throws Exception {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.writeString(file.getPath());
        return buffer.copyUsed();
    }

    /** The 8-byte challenge (command 8) and its answer make the session active. */
    private void activate() throws Exception {
        sendPocket(8, new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        PocketCommMsg challenge = expectPocket(8);
        sendPocket(8, challenge.getPayload().copyUsed());
        expectPocket(8);
    }

    /** Sends message 100 carrying command 1 (session start) and gives the session status the agent answered. */
    private int startSession(int major, int minor) throws Exception {
        BinaryBuffer start = new BinaryBuffer();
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
        body.writeInt(flags);
        body.writeString("");
        body.writeSizedArray(commands.copyUsed());
        server.send(TestServer.raw(100, body));

        byte[] frame = server.expect(100, 15);
        BinaryBuffer fields = TestServer.body(frame);
        fields.readString();
        fields.readString();
        stage = fields.readInt();
        RemoteControlMessage reply = TestServer.decode(frame, new RemoteControlMessage(TestServer.LOG));
        BinaryBuffer results = reply.getPcCommands();
        assertEquals(1, results.nextByte());
        assertEquals("command handled", 0, results.readInt());
        BinaryBuffer answer = new BinaryBuffer(results.readByteArray());
        assertEquals("answer size", 8, answer.readShort());
        return answer.nextByte() & 0xFF;
    }

    private void sendPocket(int command, byte[] payload) throws Exception {
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG, command, true);
        msg.getPayload().writeBytes(payload, 0, payload.length);
        BinaryBuffer frame = new BinaryBuffer();
        msg.serialize(frame, 1, (byte) 0);
        server.sendRaw(frame.copyUsed());
    }

    private PocketCommMsg expectPocket(int command) throws Exception {
        PocketCommMsg msg = new PocketCommMsg(TestServer.LOG);
        assertTrue(msg.deserialize(new BinaryBuffer(server.expect(-1, 15)), (byte) 0));
        if (command >= 0) {
            assertEquals(command, msg.getCommand());
        }
        return msg;
    }
}
