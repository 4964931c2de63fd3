package net.quaritor.a.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import net.quaritor.comm.ConnInfoMessage;
import net.quaritor.comm.TestServer;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.PackedIntUtils;
import net.quaritor.mobicontrol.util.TimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What the agent does with the server's messages, from the program's start over a real connection. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final TestServer server;
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server-files");

    public ServerMessagesTest() throws Exception {
        server = new TestServer().pumping(host);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 400, 400);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void scriptNamedByTheServerRuns() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        File made = new File(dir, "made-by-script");
        dir.mkdirs();
        File script = new File(dir, "job.cmd");
        Files.write(script.toPath(), ("mkdir " + made.getPath() + "\n").getBytes(StandardCharsets.UTF_8));

        BinaryBuffer body = new BinaryBuffer();
        body.writeString(script.getPath());
        body.writeInt(4);
        body.writeInt(60);
        body.writeSizedArray(new byte[0]);
        server.send(withSequence(TestServer.raw(28, body), 11));

        ConnInfoMessage done = server.expect(new ConnInfoMessage(TestServer.LOG), 15);
        assertTrue(done.isResponse());
        assertEquals(11, done.getSequenceId());
        assertTrue("the script's mkdir ran", made.isDirectory());
    }

    @Test
    public void pushedFileLandsAtItsPath() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        File target = new File(dir, "pushed/data.bin");
        byte[] content = new byte[8192 + 100];
        Arrays.fill(content, (byte) 7);
        content[content.length - 1] = 9;

        server.send(fileInfo(target.getPath(), 0x20, 0, content.length, 0));
        server.expect(30, 10);
        server.send(block(target.getPath(), 0, 0, Arrays.copyOfRange(content, 0, 8192)));
        server.send(block(target.getPath(), 200, 1, Arrays.copyOfRange(content, 8192, content.length)));

        long end = System.currentTimeMillis() + 10000;
        while (!target.exists() && System.currentTimeMillis() < end) {
            host.runFor(0.2);
        }
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertFalse("no temporary file left", new File(target.getPath() + ".mrx.tmp").exists());
    }

    @Test
    public void pulledFileIsSentInBlocks() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        File source = new File(dir, "report.txt");
        dir.mkdirs();
        byte[] content = new byte[8192 + 1808];
        Arrays.fill(content, (byte) 'r');
        Files.write(source.toPath(), content);

        server.send(block(source.getPath(), 0xCA, 0, new byte[0]));
        BinaryBuffer first = TestServer.body(server.expect(25, 10));
        assertEquals(0, first.readInt());
        assertEquals(source.getPath(), first.readString());
        assertEquals(0, first.readInt());
        assertEquals(8192, first.readByteArray().length);
        BinaryBuffer last = TestServer.body(server.expect(25, 10));
        assertEquals("last block", 200, last.readInt());
        last.readString();
        assertEquals(1, last.readInt());
        assertEquals(1808, last.readByteArray().length);
    }

    @Test
    public void fileInfoStatsMakesFoldersDeletesAndSetsTime() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        File folder = new File(dir, "new/sub");
        server.send(fileInfo(folder.getPath(), 0x200, 0, 0, 0));
        server.expect(30, 10);
        assertTrue("folder made", folder.isDirectory());

        File file = new File(folder, "f.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server.send(fileInfo(file.getPath(), 0x03, 0, 0, 0));
        BinaryBuffer stat = TestServer.body(server.expect(30, 10));
        assertEquals(file.getPath(), stat.readString());
        stat.readInt();
        stat.readInt();
        assertEquals("size", 5, stat.readInt());
        stat.skip(16);
        stat.setBigEndian(false);
        assertTrue("free space", stat.readLong() > 0);

        long time = 1500000000000L;
        server.send(fileInfo(file.getPath(), 0x100, 0, 5, time));
        server.expect(30, 10);
        assertEquals("time set", time, file.lastModified());

        server.send(fileInfo(file.getPath(), 0x800, 0, 0, 0));
        server.expect(30, 10);
        assertFalse("deleted", file.exists());
    }

    @Test
    public void copyForSendRefreshesAnEarlierCopyAndHandlesTheOtherFlags() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        dir.mkdirs();
        File file = new File(dir, "outgoing.txt");
        File copy = new File(file.getPath() + ".mtx.tmp");
        Files.write(file.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        server.send(fileInfo(file.getPath(), 0x11, 0, 0, 0));
        server.expect(30, 10);
        assertEquals("first", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        Files.write(file.toPath(), "second, longer".getBytes(StandardCharsets.UTF_8));
        server.send(fileInfo(file.getPath(), 0x13, 0, 0, 0));
        BinaryBuffer stat = TestServer.body(server.expect(30, 10));
        assertEquals("copy refreshed", "second, longer", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        stat.readString();
        assertTrue("reported modified", (stat.readInt() & 0x2000) != 0);
        stat.skip(24);
        stat.setBigEndian(false);
        assertTrue("free space", stat.readLong() > 0);
    }

    @Test
    public void directoryListingNamesTheFiles() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), new byte[3]);
        BinaryBuffer body = new BinaryBuffer();
        body.writeInt(0);
        body.writeString(dir.getPath());
        body.writeLong(0);
        body.writeInt(0);
        server.send(TestServer.raw(31, body));

        BinaryBuffer list = TestServer.body(server.expect(31, 10));
        assertEquals("last part of the listing", 1, list.readInt());
        list.readString();
        assertTrue("free space", list.readLong() > 0);
        assertEquals(1, list.readInt());
        assertEquals("a.txt", list.readString());
        list.readInt();
        assertEquals(3, list.readInt());
    }

    @Test
    public void deviceInfoRequestedByTheServerIsSentBack() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        BinaryBuffer body = new BinaryBuffer();
        body.writeString("");
        server.send(withSequence(TestServer.raw(22, body), 5));
        byte[] reply = server.expect(22, 15);
        BinaryBuffer answer = TestServer.body(reply);
        assertEquals(5, new BinaryBuffer(reply).getBuffer()[11]);
        KeyValueStore info = new KeyValueStore(answer.readString());
        assertTrue(info.serialize(), info.serialize().contains("Lab"));
    }

    @Test
    public void generalRequestOfUnknownKindIsEchoed() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        BinaryBuffer body = new BinaryBuffer();
        body.writeInt(0);
        body.writeSizedArray(new byte[] {1, 2});
        server.send(TestServer.raw(38, body));
        BinaryBuffer echo = TestServer.body(server.expect(38, 10));
        assertEquals(0, echo.readInt());
        assertArrayEquals(new byte[] {1, 2}, echo.readByteArray());
    }

    @Test
    public void packageListFromTheWireIsStoredForInstallAndAnswered() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        BinaryBuffer payload = new BinaryBuffer();
        payload.writeString("");
        payload.writeString("Pck1=\"App1\";PkgId=\"1.0.0.1\";Cmd=\"I\";Ver=1;");
        payload.writeString("InstallOrder=App1");
        BinaryBuffer body = new BinaryBuffer();
        body.writeInt(1);
        body.writeSizedArray(payload.copyUsed());
        net.quaritor.comm.BaseMsg list = withSequence(TestServer.raw(24, body), 12);
        list.getHeader().setFlags(net.quaritor.comm.MsgHeader.FLAG_REQUEST);
        server.send(list);

        byte[] reply = server.expect(24, 10);
        assertEquals(12, new BinaryBuffer(reply).getBuffer()[11]);
        com.google.common.base.Optional<net.quaritor.mobicontrol.packager.PackageDescriptor> stored = injector
                .getInstance(net.quaritor.mobicontrol.packager.PackageDescriptorStorage.class).findByName("App1");
        assertTrue("stored", stored.isPresent());
        assertEquals(net.quaritor.mobicontrol.packager.PackageAction.PendingInstall, stored.get().getState());
    }

    static net.quaritor.comm.BaseMsg withSequence(net.quaritor.comm.BaseMsg msg, int sequence) {
        msg.setSequenceId(sequence);
        return msg;
    }

    /** Message 30: name, flags, attributes, size, modified, created, cached time. */
    static net.quaritor.comm.BaseMsg fileInfo(String path, int flags, int attributes, int size, long modified) throws Exception {
        BinaryBuffer body = new BinaryBuffer();
        body.writeString(path);
        body.writeInt(flags);
        body.writeInt(attributes);
        body.writeInt(size);
        long fileTime = modified == 0 ? 0 : TimeUtils.millisToFileTime(modified);
        body.writeInt(PackedIntUtils.lowInt(fileTime));
        body.writeInt(PackedIntUtils.highInt(fileTime));
        body.writeLong(0);
        body.writeLong(0);
        return TestServer.raw(30, body);
    }

    /** Message 25 (short form): flags and command, path, block index, data. */
    static net.quaritor.comm.BaseMsg block(String path, int command, int index, byte[] data) throws Exception {
        BinaryBuffer body = new BinaryBuffer();
        body.writeInt(command);
        body.writeString(path);
        body.writeInt(index);
        body.writeSizedArray(data);
        return TestServer.raw(25, body);
    }
}
