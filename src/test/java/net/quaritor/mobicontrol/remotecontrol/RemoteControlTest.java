package net.quaritor.mobicontrol.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.io.File;
import java.nio.file.Files;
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

    private final RcWire wire;
    private final Launcher.Host host;
    private final TestServer server;

    public RemoteControlTest() throws Exception {
        wire = new RcWire();
        host = wire.host;
        server = wire.server;
    }

    @After
    public void stop() throws Exception {
        wire.close();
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

        BinaryBuffer move = new BinaryBuffer();
        move.writeString(file.getPath());
        move.writeString(new File(kept, "moved.txt").getPath());
        sendPocket(97, move.copyUsed());
        assertEquals("no folder to move into", 2, expectPocket(97).getParam2());
        assertTrue("a failed move keeps the file", file.exists());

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

        sendPocket(6, new byte[0]);
        assertEquals("Remote control session terminated", awaitNotification("terminated"));
        assertEquals("a new session is accepted", 0, startSession(1, 8));
        activate();
    }

    @Test
    public void aSecondSessionIsRefusedWhileOneRunsUnlessForced() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        assertEquals(0, startSession(1, 8));
        assertEquals("started", 1, wire.stage);
        activate();
        startSession(1, 8);
        assertEquals("refused", -1, wire.stage);
        wire.flags = 0x12;
        assertEquals(0, startSession(1, 8));
        assertEquals("forced: the old session ends, a new one starts", 1, wire.stage);
        activate();
    }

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
        return wire.awaitNotification(part);
    }

    private static byte[] path(File file) throws Exception {
        return RcWire.path(file);
    }

    private void activate() throws Exception {
        wire.activate();
    }

    private int startSession(int major, int minor) throws Exception {
        return wire.startSession(major, minor);
    }

    private void sendPocket(int command, byte[] payload) throws Exception {
        wire.sendPocket(command, payload);
    }

    private PocketCommMsg expectPocket(int command) throws Exception {
        return wire.expectPocket(command);
    }
}
