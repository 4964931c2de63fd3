package net.quaritor.mobicontrol.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import com.google.inject.Injector;
import java.util.Collections;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.appcontrol.HostPackageSystem;
import net.quaritor.mobicontrol.ui.MessageBoxDialogActivity;
import net.quaritor.pocket.PocketCommMsg;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Commands of an active remote control session: messages to the user, rotation, device actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class, HostActivityManager.class})
public class RemoteControlCommandsTest {

    private static final int E_FAIL = 0x80004005;

    private final Context app = RuntimeEnvironment.getApplication();
    private final RcWire wire;

    public RemoteControlCommandsTest() throws Exception {
        wire = new RcWire();
        HostPackageSystem.reset();
    }

    @After
    public void stop() throws Exception {
        wire.close();
    }

    @Test
    public void consoleTextAndClipboardGoBothWaysAndChatIsAnswered() throws Exception {
        com.google.inject.Injector injector = AgentHost.injector();
        wire.activeSession(injector);
        AgentHost.settle(injector); // the engine makes its clipboard helper on the main thread
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        wire.sendPocket(120, "typed at the console".getBytes("UTF-16LE"));
        assertTrue("console text lands in the clipboard", wire.await(() -> "typed at the console".equals(clip(clipboard))));
        wire.sendPocket(121, new byte[] {1});
        wire.sendPocket(121, new byte[] {0});
        assertEquals("once synchronised, the clipboard is sent on request", "typed at the console", utf16(wire.expectPocket(122)));

        wire.sendPocket(122, "pc clipboard".getBytes("UTF-16LE"));
        assertTrue(wire.await(() -> "pc clipboard".equals(clip(clipboard))));
        BinaryBuffer chat = new BinaryBuffer();
        chat.writeString("hello device");
        wire.sendPocket(131, chat);
        assertEquals("the remote clipboard is not echoed; chat is answered", "Responce: hello device",
                wire.expectPocket(131).getPayload().readString());
        clipboard.setPrimaryClip(ClipData.newPlainText("user", "copied on the device"));
        assertEquals("a clipboard change on the device is sent", "copied on the device", utf16(wire.expectPocket(122)));
    }

    @Test
    public void messageBoxesAreShownAndTheUsersAnswerIsSentBack() throws Exception {
        wire.activeSession(AgentHost.injector());
        BinaryBuffer question = new BinaryBuffer();
        question.writeString("Restart now?");
        question.writeInt(0);
        question.writeUnsignedByte(2);
        question.writeUnsignedByte(0);
        wire.sendPocket(129, question);
        assertTrue("the question is shown", wire.await(() -> shownText().contains("Restart now?")));
        assertTrue(wire.host.top() instanceof MessageBoxDialogActivity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        wire.host.top();
        PocketCommMsg answer = wire.expectPocket(129);
        assertEquals("yes", RemoteControlNotifier.ANSWER_YES, answer.getPayload().nextByte());

        BinaryBuffer info = new BinaryBuffer();
        info.writeString("Maintenance tonight");
        wire.sendPocket(130, info);
        assertEquals("an information box is answered at once", 0, wire.expectPocket(130).getPayload().size());
        assertTrue(wire.await(() -> shownText().contains("Maintenance tonight")));
    }

    @Test
    public void rotationAndScreenDensityReachTheScreenEngine() throws Exception {
        Injector injector = AgentHost.injector();
        wire.activeSession(injector);
        BinaryBuffer rotate = new BinaryBuffer();
        rotate.writeInt(0x400);
        rotate.writeInt(0);
        rotate.writeInt(4);
        rotate.writeInt(240);
        wire.sendPocket(62, rotate);
        ScreenEngineLifecycle engine = RcWire.engineLifecycle(injector);
        assertTrue("rotation flag 0x400 is rotation 8", wire.await(() -> engine.getRotation() == 8));
        assertEquals("the density asked for", 240, NativeScreenEngine.getInstance().getScale());
    }

    @Test
    public void resumeAfterTheActiveStatePauseStartsTheScreenEngineAgain() throws Exception {
        Injector injector = AgentHost.injector();
        wire.activeSession(injector);
        ScreenEngineLifecycle engine = RcWire.engineLifecycle(injector);
        wire.sendPocket(9, new byte[0]);
        assertTrue(wire.await(engine::isStreaming));
        java.lang.reflect.Field paused = NativeScreenEngine.class.getDeclaredField("paused");
        paused.setAccessible(true);
        assertFalse("the screen engine streams again", paused.getBoolean(NativeScreenEngine.getInstance()));
    }

    @Test
    public void processesAndAppsAreListedAndKilledAsTheProcessManagerAllows() throws Exception {
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.busy", 4242, null);
        process.uid = 10042;
        shadowOf(activities).setProcesses(Collections.singletonList(process));
        wire.activeSession(AgentHost.injector());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.busy", "com.example.busy.Main");
        task.topActivity = task.baseActivity;
        shadowOf(activities).setTasks(Collections.singletonList(task));

        wire.sendPocket(200, new byte[] {2});
        PocketCommMsg processes = wire.expectPocket(-1);
        assertEquals(0, processes.getParam2());
        BinaryBuffer list = processes.getPayload();
        assertEquals("one process", 1, list.readInt());
        assertEquals("length of the records", list.size() - 8, list.readInt());
        assertTrue(new String(list.copyUsed(), "UTF-16LE").contains("com.example.busy"));

        wire.sendPocket(200, new byte[] {0});
        PocketCommMsg apps = wire.expectPocket(-1);
        assertEquals(0, apps.getParam2());
        assertEquals("one running app", 1, apps.getPayload().readInt());
        assertEquals("com.example.busy", apps.getPayload().readString());

        BinaryBuffer kill = new BinaryBuffer();
        kill.writeUnsignedByte(4);
        kill.writeString("com.example.busy");
        wire.sendPocket(200, kill);
        assertEquals("this device has no application stopper", E_FAIL, wire.expectPocket(200).getParam2());
        BinaryBuffer killProcess = new BinaryBuffer();
        killProcess.writeUnsignedByte(5);
        killProcess.writeInt(4242);
        wire.sendPocket(200, killProcess);
        assertEquals(0, wire.expectPocket(200).getParam2());
        assertTrue(ShadowProcess.wasKilled(4242));

        wire.sendPocket(200, new byte[] {6});
        assertEquals("an unknown request fails", E_FAIL, wire.expectPocket(200).getParam2());
        wire.sendPocket(200, killProcess);
        assertEquals("and the session goes on", 0, wire.expectPocket(200).getParam2());
    }

    @Test
    public void deviceInfoIsAnsweredOnAReleaseWithoutAMinorVersion() throws Exception {
        wire.activeSession(AgentHost.injector());
        wire.sendPocket(21, new byte[0]);
        BinaryBuffer info = wire.expectPocket(21).getPayload();
        info.nextByte();
        info.nextByte();
        info.readInt();
        info.readString();
        assertEquals("the model", android.os.Build.MODEL, info.readString());
        assertEquals("release \"" + android.os.Build.VERSION.RELEASE + "\"", 15, info.readInt());
        assertEquals("no minor part reads as 0", 0, info.readInt());
        wire.sendPocket(21, new byte[0]);
        assertEquals("and the session goes on", 21, wire.expectPocket(21).getCommand());
    }

    @Test
    public void softResetRebootsAfterTheShortestDelayAndTheEndingResetAtOnce() throws Exception {
        wire.activeSession(AgentHost.injector());
        BinaryBuffer reset = new BinaryBuffer();
        reset.writeInt(0);
        wire.sendPocket(141, reset);
        assertEquals(0, wire.expectPocket(141).getParam2());
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        assertEquals("not before the delay", 0, shadowOf(power).getTimesRebooted());
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(power).getTimesRebooted() == 0 && System.currentTimeMillis() < end) {
            wire.host.runFor(0.2);
        }
        assertEquals("rebooted after 5 s", 1, shadowOf(power).getTimesRebooted());

        wire.sendPocket(23, new byte[0]);
        assertEquals("Remote control session terminated", wire.awaitNotification("terminated"));
        assertEquals("the session ends with a reboot", 2, shadowOf(power).getTimesRebooted());
    }

    @Test
    public void uninstallRemovesTheAppAndAnEmptyNameFails() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tool";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        wire.activeSession(AgentHost.injector());

        BinaryBuffer uninstall = new BinaryBuffer();
        uninstall.writeString("com.example.tool");
        wire.sendPocket(140, uninstall);
        assertEquals(0, wire.expectPocket(-1).getParam2());
        assertEquals(Collections.singletonList("com.example.tool"), HostPackageSystem.uninstalled);

        BinaryBuffer nameless = new BinaryBuffer();
        nameless.writeString("");
        wire.sendPocket(140, nameless);
        assertEquals(E_FAIL, wire.expectPocket(-1).getParam2());
        assertFalse(HostPackageSystem.uninstalled.size() > 1);
    }

    private static String clip(ClipboardManager clipboard) {
        ClipData data = clipboard.getPrimaryClip();
        return data == null || data.getItemCount() == 0 ? null : String.valueOf(data.getItemAt(0).getText());
    }

    private static String utf16(PocketCommMsg msg) throws Exception {
        return new String(msg.getPayload().copyUsed(), "UTF-16LE");
    }

    private static String shownText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
