package net.quaritor.mobicontrol.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.mdmconfig.ApiConfigStorage;
import net.quaritor.mobicontrol.messages.MessageManager;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each keyword family, run as script text through the program's executor. */
@RunWith(RobolectricTestRunner.class)
public class ScriptKeywordsTest {

    private static final String CONTROL = "net.quaritor.mobicontrol.service.Control";
    private static final String EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsKeywords() {
        ScriptSupport s = new ScriptSupport(CONTROL);
        assertOk(s.run("writeprivateprofstring Sec A 1\nwriteprivateprofstring Sec B 2\nwriteprivateprofstring Sec A\n"
                + "writeprivateprofstring Gone X 1\nwriteprivateprofstring Gone\n"
                + "writesecureprofstring Auth AdminPassword secret\n"
                + "devrename \"New Name\"\n"));
        assertNull(s.setting("Sec", "A"));
        assertEquals("2", s.setting("Sec", "B"));
        assertNull(s.setting("Gone", "X"));
        String stored = s.setting("Auth", "AdminPassword");
        assertNotNull(stored);
        assertFalse("the admin password is kept encrypted", stored.contains("secret"));
        assertOk(s.run("writesecureprofstring Auth AdminPassword secret\n"));
        assertFalse("each stored admin password has its own salt", stored.equals(s.setting("Auth", "AdminPassword")));
        assertEquals("New Name", s.setting("Device", "DeviceName"));
        assertTrue(s.actions(CONTROL).contains("SEND_DEVICEINFO"));
    }

    @Test
    public void messageAndConnectionKeywords() {
        ScriptSupport s = new ScriptSupport(CONTROL, EVENT_LOG);
        assertOk(s.run("log -w \"disk low\"\nshowmessagebox \"Hello\\r\\nWorld\" NO_TIMER\ndisconnect\n"));
        boolean logged = false;
        for (EventMessage m : s.injector.getInstance(EventJournal.class).getMessages()) {
            logged |= "disk low".equals(m.getText());
        }
        assertTrue(logged);
        assertEquals(1, s.actions(EVENT_LOG).size());
        boolean shown = false;
        for (MessageEntryItem m : s.injector.getInstance(MessageManager.class).getMessages()) {
            shown |= "Hello\nWorld".equals(m.getText());
        }
        assertTrue(shown);
        assertTrue(s.actions(CONTROL).contains("DISCONNECT"));
        assertEquals("an unenrolled agent does not connect", ResultType.FAILED, s.run("connect -f").getResultType());
        assertFalse(s.actions(CONTROL).contains("CONNECT_SILENT"));
    }

    @Test
    public void fileAndSqlKeywords() throws Exception {
        ScriptSupport s = new ScriptSupport();
        File root = new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath(), "kw");
        File src = new File(root, "a.txt");
        assertOk(s.run("mkdir %sdcard%kw\\sub\nmd %sdcard%kw/sub2\n"));
        assertTrue(new File(root, "sub").isDirectory());
        assertTrue(new File(root, "sub2").isDirectory());
        Files.write(src.toPath(), "data".getBytes());
        assertOk(s.run("copy %sdcard%kw/a.txt %sdcard%kw/sub\ndel %sdcard%kw/a.txt\nrd %sdcard%kw/sub2\n"
                + "__sql \"create table kw(x integer)\"\n__sql insert into kw values(42)\n"));
        assertEquals("data", new String(Files.readAllBytes(new File(root, "sub/a.txt").toPath())));
        assertFalse(src.exists());
        assertFalse(new File(root, "sub2").exists());
        assertEquals(ResultType.FAILED, s.run("copy %sdcard%kw/none.txt %sdcard%kw/sub").getResultType());
        try (Cursor c = s.injector.getInstance(DatabaseProvider.class).getDatabase().rawQuery("select x from kw", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(42, c.getInt(0));
        }
    }

    @Test
    public void processKeywords() throws Exception {
        ScriptSupport s = new ScriptSupport();
        long t0 = System.nanoTime();
        assertOk(s.run("sleep 1\nsleepex 200\nstart " + app.getPackageName() + "\n"));
        assertTrue(System.nanoTime() - t0 >= TimeUnit.MILLISECONDS.toNanos(1200));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertEquals(ResultType.FAILED, s.run("start no.such.app").getResultType());
        assertTrue("restartagent ends the process", exitsAfter(s, "restartagent"));
    }

    @Test
    public void networkKeywordsIncludingFtpFromALocalServer() throws Exception {
        ScriptSupport s = new ScriptSupport();
        CommandResult ifconfig = s.run("ifconfig");
        assertOk(ifconfig);
        assertTrue(ifconfig.getDescription(), ifconfig.getDescription().contains("127.0.0.1"));
        assertOk(s.run("ipaddr"));
        File target = new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath(), "dl/got.bin");
        try (MiniFtpServer server = new MiniFtpServer(Collections.singletonMap("/pub/f.bin", new byte[] {1, 2, 3}))) {
            assertOk(s.run("ftp ftp://bob:pw@127.0.0.1:" + server.port() + "/pub/f.bin " + target.getPath()));
            assertEquals("bob", server.user);
        }
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void deviceKeywords() throws Exception {
        ScriptSupport s = new ScriptSupport(CONTROL);
        assertOk(s.run("sendintent -b \"intent:#Intent;action=test.SCRIPT_INTENT;S.k=v;end\"\n"
                + "setradioenable wifi 0\nsetmobiledata 1\n"
                + "disableunenroll 1\nlockdownorientation 2\npromptpasswordchange\n__agentwipe\n"));
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "test.SCRIPT_INTENT".equals(i.getAction()) && "v".equals(i.getStringExtra("k"));
        }
        assertTrue(sent);
        assertFalse(((WifiManager) app.getSystemService(WifiManager.class)).isWifiEnabled());
        assertTrue(((TelephonyManager) app.getSystemService(TelephonyManager.class)).isDataEnabled());
        assertEquals("1", s.setting("Info", "isUnenrollBlocked"));
        assertEquals("2", orientation(s));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertNotNull("the password prompt opens", prompt);
        assertEquals(3, prompt.getIntExtra("password_status", 0));
        assertTrue(s.actions(CONTROL).contains("UNENROLL_AGENT"));
        assertTrue(s.actions(CONTROL).contains("SETTINGS_REQUIRED"));
        assertEquals("1", s.setting("_private", "unenrolledByAdmin"));
        assertOk(s.run("disableunenroll 0"));
        assertNull(s.setting("Info", "isUnenrollBlocked"));
        assertEquals(ResultType.FAILED, s.run("__switch NoSuchMdm ANDROID_GENERIC").getResultType());
        assertTrue("__switch saves the configuration and restarts", exitsAfter(s, "__switch GENERIC ANDROID_GENERIC"));
        assertTrue(new ApiConfigStorage(RuntimeEnvironment.getApplication()).loadApiConfiguration().isPresent());
    }

    private static String orientation(ScriptSupport s) {
        return s.injector.getInstance(net.quaritor.mobicontrol.settings.SettingsStorage.class)
                .getValue(net.quaritor.comm.AgentConstants.KIOSK_ORIENTATION_SETTING).getString().orNull();
    }

    /** Runs a keyword that restarts the agent; the process exit is caught instead of ending the test JVM. */
    @SuppressWarnings("removal")
    private static boolean exitsAfter(ScriptSupport s, String line) throws InterruptedException {
        final CountDownLatch exited = new CountDownLatch(1);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited.countDown();
                throw new SecurityException("exit blocked by the test");
            }
        });
        try {
            assertOk(s.injector.getInstance(CommandExecutor.class).execute(
                    s.injector.getInstance(ScriptParser.class).parse(line), null));
            return exited.await(20, TimeUnit.SECONDS);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static void assertOk(CommandResult result) {
        assertEquals(String.valueOf(result), ResultType.OK, result.getResultType());
    }
}
