package net.quaritor.mobicontrol.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import net.quaritor.comm.ConnInfoMessage;
import net.quaritor.comm.MsgHeader;
import net.quaritor.comm.ScriptMessage;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.OutgoingMessageQueue;
import net.quaritor.comm.BindingQualifier;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The script engine from the program's start: server scripts (message 28), script files, parsing, fallback, stops. */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    /**
     * The event log action; ScriptSupport records broadcasts with this action, and counting them
     * shows what was reported to the server.
     */
    private static final String EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";

    @Test
    public void serverScriptRunsAndRepliesAfterWhenFlagged() throws Exception {
        ScriptSupport s = new ScriptSupport();
        assertEquals("after", serverScript(s, 4));
    }

    @Test
    public void serverScriptRepliesBeforeWithoutTheFlag() throws Exception {
        ScriptSupport s = new ScriptSupport();
        assertEquals("before", serverScript(s, 0));
    }

    /** Sends message 28 naming a pushed script file; tells whether the reply came before or after the script ran. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String serverScript(ScriptSupport s, int flags) throws Exception {
        DeviceEnvironment env = s.injector.getInstance(DeviceEnvironment.class);
        File file = new File(env.getBasePath(), "server.cmd");
        file.getParentFile().mkdirs();
        // the script takes a second, so a reply sent before it runs comes before it ends
        write(file, "sleep 1\r\nwriteprivateprofstring Test Ran yes\r\n".getBytes(StandardCharsets.UTF_8));

        BinaryBuffer buf = new BinaryBuffer();
        MsgHeader header = new MsgHeader(28);
        header.setFlags(MsgHeader.FLAG_REQUEST);
        header.setSequenceId(7);
        header.writeTo(buf);
        buf.writeString("server.cmd");
        // Flag 4 makes the reply wait until the script has run; with 0, the reply goes out first.
        buf.writeInt(flags);
        buf.writeInt(0);
        buf.writeInt(0);
        // With the body complete, the buffer's position, which is the total length, is written
        // back at offset 0.
        buf.updateInt(buf.position(), 0);
        // Rewound so deserialize reads from the header.
        buf.rewind();
        ScriptMessage message = new ScriptMessage(s.injector.getInstance(Logger.class));
        assertTrue(message.deserialize(buf));

        Map<Integer, IncomingMessageHandler> handlers = s.injector.getInstance(
                Key.get(new TypeLiteral<Map<Integer, IncomingMessageHandler>>() {}, BindingQualifier.class));
        IncomingMessageHandler handler = handlers.get(28);
        OutgoingMessageQueue queue = s.injector.getInstance(OutgoingMessageQueue.class);
        // The queue must be enabled, or poll would get no reply.
        queue.enable();
        handler.onConnected(); // the session's "connected" call
        handler.process(message);
        BinaryBuffer reply = queue.poll(10, TimeUnit.SECONDS);
        // Checked at the moment the reply arrives; the script's one-second sleep separates
        // "before" from "after".
        String when = s.setting("Test", "Ran") == null ? "before" : "after";
        ConnInfoMessage info = new ConnInfoMessage(s.injector.getInstance(Logger.class));
        assertTrue(info.deserialize(reply));
        // The reply carries status 5 and echoes sequence id 7 as a response.
        assertEquals(5, info.getStatus());
        assertEquals(7, info.getSequenceId());
        assertTrue(info.isResponse());
        // Waits up to 5 s (100 × 50 ms) for the script to finish in either case.
        for (int i = 0; i < 100 && s.setting("Test", "Ran") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("yes", s.setting("Test", "Ran"));
        return when;
    }

    @Test
    public void parserHandlesCommentsQuotesMacrosAndUnknownKeywords() {
        ScriptSupport s = new ScriptSupport(EVENT_LOG);
        s.injector.getInstance(SettingsStorage.class).putValue(SettingsKey.forNameAndKey("Device", "DeviceName"),
                SettingsValue.fromString("Dev1"));
        CommandResult result = s.run("\uFEFF; a comment line\r\n"
                + "rem another comment\n"
                + "\n"
                + "WritePrivateProfString Test Quoted \"two words\"\n"
                + "writeprivateprofstring Test Macros \"%devicename%|%SDCARD%|%imei%|%esn%\"\n"
                + "nosuchkeyword arg\n");
        // One unknown keyword makes the whole run NOT_SUPPORTED, yet the lines before it still
        // take effect.
        assertEquals(ResultType.NOT_SUPPORTED, result.getResultType());
        assertEquals("two words", s.setting("Test", "Quoted"));
        String sdcard = s.injector.getInstance(DeviceEnvironment.class).getSdCardPath();
        // The trailing "|" shows that %esn% expands to an empty string here.
        assertEquals("Dev1|" + sdcard + "|" + s.injector.getInstance(net.quaritor.mobicontrol.deviceinfo2.HardwareInfo.class).getImei() + "|",
                s.setting("Test", "Macros"));
        assertEquals("the unknown keyword is reported to the server", 1, s.actions(EVENT_LOG).size());
    }

    @Test
    public void deviceLocationMacroKeepsItsBackslashes() {
        ScriptSupport s = new ScriptSupport();
        s.injector.getInstance(SettingsStorage.class).putValue(SettingsKey.forNameAndKey("Device", "DevLocation"),
                SettingsValue.fromString("North\\Lab"));
        assertEquals(ResultType.OK, s.run("writeprivateprofstring Test Location %mcdevicelocation%\n").getResultType());
        // The macro yields two leading backslashes followed by the location, whose own backslash
        // is kept.
        assertEquals("\\\\North\\Lab", s.setting("Test", "Location"));
    }

    @Test
    public void failingLineIsLoggedAndTheRunGoesOnUntilAStop() {
        ScriptSupport s = new ScriptSupport();
        // A failing __sql line does not stop the run. finishpkg stops it as TERMINATED, and
        // abortpkg stops it as ABORTED; neither runs the lines after it.
        CommandResult result = s.run("__sql \"not a statement\"\n"
                + "writeprivateprofstring Test After yes\n"
                + "finishpkg\n"
                + "writeprivateprofstring Test Stopped no\n");
        assertEquals(ResultType.TERMINATED, result.getResultType());
        assertEquals("yes", s.setting("Test", "After"));
        assertNull(s.setting("Test", "Stopped"));
        result = s.run("abortpkg\nwriteprivateprofstring Test Aborted no\n");
        assertEquals(ResultType.ABORTED, result.getResultType());
        assertNull(s.setting("Test", "Aborted"));
    }

    @Test
    public void scriptFileRunsByPathAndResumesWhereTheProgressSays() throws Exception {
        ScriptSupport s = new ScriptSupport();
        File file = new File(s.injector.getInstance(DeviceEnvironment.class).getBasePath(), "file.cmd");
        file.getParentFile().mkdirs();
        // UTF-16LE with its byte order mark, as the server's tools write scripts
        byte[] text = "writeprivateprofstring Test File \"é ok\"\r\n".getBytes(StandardCharsets.UTF_16LE);
        // FF FE is the byte order mark for little-endian UTF-16.
        byte[] bom = {(byte) 0xFF, (byte) 0xFE};
        byte[] all = new byte[bom.length + text.length];
        System.arraycopy(bom, 0, all, 0, 2);
        System.arraycopy(text, 0, all, 2, text.length);
        write(file, all);

        ScriptFileExecutor executor = s.injector.getInstance(Key.get(ScriptFileExecutor.class, ExecutorQualifier.class));
        assertEquals(ResultType.OK, executor.execute(file).getResultType());
        assertEquals("é ok", s.setting("Test", "File"));
        // A script file that does not exist gives FAILED.
        assertEquals(ResultType.FAILED, executor.execute(new File(file.getParentFile(), "missing.cmd")).getResultType());

        // progress[0] is the zero-based line to resume at, so 2 skips L1 and L2; progress[1]
        // counts finish calls. After the run, the index is 3 (the line count) and finish was
        // called once.
        final int[] progress = {2, 0};
        ScriptProgress saved = new ScriptProgress() {
            public int getIndex() { return progress[0]; }
            public void setIndex(int index) { progress[0] = index; }
            public void finish() { progress[1]++; }
        };
        s.run("writeprivateprofstring Test L1 x\nwriteprivateprofstring Test L2 x\nwriteprivateprofstring Test L3 x\n", saved);
        assertNull(s.setting("Test", "L1"));
        assertNull(s.setting("Test", "L2"));
        assertEquals("x", s.setting("Test", "L3"));
        assertEquals(3, progress[0]);
        assertEquals(1, progress[1]);
    }

    static void write(File file, byte[] bytes) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
