package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistManager;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.packager.PcgBuilder;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;
import net.quaritor.mobicontrol.script.ScriptParser;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Application control on a device without vendor extensions, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class})
public class AppControlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FeatureHost h = new FeatureHost();

    @Before
    public void start() throws Exception {
        // The package-system shadows keep static state across tests.
        HostPackageSystem.reset();
        h.start();
    }

    private PackageManager pm() {
        return h.app.getPackageManager();
    }

    // Installs into the Robolectric package manager only, so HostPackageSystem.installed stays
    // unchanged.
    private void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(pm()).installPackage(info);
    }

    /** Runs a script on a worker thread, as the agent runs server scripts, while the host runs the looper. */
    private CommandResult script(String text) throws Exception {
        // Runs on its own thread, so work the command posts to the looper can run while it waits.
        FutureTask<CommandResult> task = new FutureTask<>(
                () -> h.get(CommandExecutor.class).execute(h.get(ScriptParser.class).parse(text), null));
        new Thread(task, "test-script").start();
        // Up to 300 steps of 0.1 s. If the script hasn't finished by then, get() times out after 1
        // s.
        for (int i = 0; i < 300 && !task.isDone(); i++) {
            h.host.runFor(0.1);
        }
        return task.get(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void blacklistSectionDisablesItsAppsOnApplyAndRollbackEnablesThem() throws Exception {
        installed("com.example.game");
        installed("com.example.mail");
        h.enableAdmin();
        h.put("PRCList", "Mode", "3");
        h.put("PRCList", "PRC0", "com.example.game");

        h.send("net.quaritor.mobicontrol.feature", "apply");
        assertTrue(h.await(() -> pm().getApplicationEnabledSetting("com.example.game") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
        // An installed app missing from the list is left enabled.
        assertFalse(pm().getApplicationEnabledSetting("com.example.mail") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        h.send("net.quaritor.mobicontrol.feature", "rollback");
        assertTrue(h.await(() -> pm().getApplicationEnabledSetting("com.example.game") == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));

        h.send("net.quaritor.mobicontrol.feature", "apply");
        h.send("net.quaritor.mobicontrol.agentWipe", null);
        // The enabled check right after has no wait of its own, so the package must already be
        // enabled by the time PRC0 reads null.
        assertTrue("the wipe lifts the blacklist and forgets it",
                h.await(() -> h.settings().getValue(net.quaritor.mobicontrol.settings.SettingsKey.forNameAndKey("PRCList", "PRC0")).getString().orNull() == null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm().getApplicationEnabledSetting("com.example.game"));
    }

    @Test
    public void whitelistModeDoesNotDisableTheAllowedApps() throws Exception {
        installed("com.example.game");
        h.enableAdmin();
        h.put("PRCList", "Mode", "2");
        h.put("PRCList", "PRC0", "com.example.game");
        h.send("net.quaritor.mobicontrol.feature", "apply");
        // settle instead of await, because the check is that no change happens.
        h.settle();
        assertFalse(pm().getApplicationEnabledSetting("com.example.game") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void manualblacklistSendsTheUserHomeFromABlockedAppUntilAllowedOrOff() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.game", "com.example.game.Main");
        // The foreground task the blacklist poller reads has the game's activity on top.
        shadowOf((ActivityManager) h.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        PollingBlacklistManager manager = h.get(PollingBlacklistManager.class);

        assertEquals(ResultType.OK, h.script("manualblacklist add com.example.game com.example.other").getResultType());
        h.script("manualblacklist remove com.example.other");
        // Adding to the list alone must not turn the policy on.
        assertFalse("added but not on: nothing polls", manager.isPolicyEnabled());

        h.script("manualblacklist on");
        h.script("manualblacklist list");
        assertEquals(Collections.singleton("com.example.game"), manager.getListOfBlockedPackages());
        // Once the policy is on, the blocked app on top must send the user home within 3 s.
        assertTrue(homeShownWithin(3000));

        // The short form ".Main" after "com.example.game/" expands to the top activity's class,
        // com.example.game.Main.
        h.script("manualblacklist addallowed com.example.game/.Main");
        // Sleeps so a poll already under way can finish, then drops the HOME intents it queued so
        // they aren't taken for new ones.
        drainStarted();
        assertFalse(homeShownWithin(2500));
        h.script("manualblacklist removeallowed com.example.game/.Main");
        assertTrue(homeShownWithin(3000));

        h.script("manualblacklist off");
        drainStarted();
        assertFalse(homeShownWithin(2500));
        h.script("manualblacklist reset");
        assertTrue(manager.getListOfBlockedPackages().isEmpty());
        // The command with no subcommand must fail.
        assertEquals(ResultType.FAILED, h.script("manualblacklist").getResultType());
    }

    private void drainStarted() throws InterruptedException {
        Thread.sleep(1200);
        while (shadowOf(h.app).getNextStartedActivity() != null) {
            // what the poller started before the change
        }
    }

    // Checks every 100 ms in real time. Any other started activity read on the way is consumed and
    // discarded.
    private boolean homeShownWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(h.app).getNextStartedActivity();
            if (started != null && started.hasCategory(Intent.CATEGORY_HOME)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void installAndUninstallCommandsGoThroughTheSystemInstaller() throws Exception {
        File apk = PcgBuilder.apk(tmp.getRoot(), "com.example.tool");
        java.util.List<String> upgrade = Collections.synchronizedList(new java.util.ArrayList<String>());
        h.get(MessageBus.class).register("net.quaritor.mobicontrol.AGENT_UPGRADE", new MessageListener() {
            @Override
            public void receive(Message2 message) {
                upgrade.add(message.getAction());
            }
        });

        // The path is quoted here and unquoted below, so both forms must be accepted.
        assertEquals(ResultType.OK, script("install \"" + apk.getPath() + "\"").getResultType());
        assertEquals(Collections.singletonList("com.example.tool"), HostPackageSystem.installed);
        assertEquals("com.example.tool", pm().getPackageInfo("com.example.tool", 0).packageName);
        h.settle();
        // settle lets the upgrade message be delivered before it is checked.
        assertTrue(upgrade.contains("success"));

        assertEquals(ResultType.OK, script("install " + apk.getPath()).getResultType());
        // Installing the same package again counts as a second install.
        assertEquals("an installed app is updated", 2, HostPackageSystem.installed.size());

        assertEquals(ResultType.OK, script("uninstall com.example.tool").getResultType());
        assertEquals(Collections.singletonList("com.example.tool"), HostPackageSystem.uninstalled);
        assertFalse(new ApplicationInstallationServiceCheck().installed(h, "com.example.tool"));
    }

    @Test
    public void uninstallOfAnAppThatIsNotInstalledFails() throws Exception {
        assertEquals(ResultType.FAILED, script("uninstall com.example.missing").getResultType());
    }

    @Test
    public void anAllowedActivityIsNotListedAsABlockedPackage() throws Exception {
        h.script("manualblacklist add com.example.game");
        h.script("manualblacklist on");
        h.script("manualblacklist addallowed com.example.game/.Main");
        assertEquals(Collections.singleton("com.example.game"), h.get(PollingBlacklistManager.class).getListOfBlockedPackages());
    }

    @Test
    public void installOfAFileThatIsNoApkFailsAndTellsTheUpgradeListeners() throws Exception {
        // A file holding "x" is not a valid APK.
        File bad = tmp.newFile("bad.apk");
        java.nio.file.Files.write(bad.toPath(), "x".getBytes());
        java.util.List<String> upgrade = Collections.synchronizedList(new java.util.ArrayList<String>());
        h.get(MessageBus.class).register("net.quaritor.mobicontrol.AGENT_UPGRADE", new MessageListener() {
            @Override
            public void receive(Message2 message) {
                upgrade.add(message.getAction());
            }
        });
        assertEquals(ResultType.FAILED, script("install " + bad.getPath()).getResultType());
        // install with no path must fail as well.
        assertEquals(ResultType.FAILED, script("install").getResultType());
        h.settle();
        assertTrue(upgrade.contains("failed"));
        assertTrue(HostPackageSystem.installed.isEmpty());
    }

    @Test
    public void wipeapplicationFailsWithoutVendorSupport() throws Exception {
        installed("com.example.game");
        // Without vendor support the command fails even for an installed package, and also with no
        // argument.
        assertEquals(ResultType.FAILED, h.script("wipeapplication com.example.game").getResultType());
        assertEquals(ResultType.FAILED, h.script("wipeapplication").getResultType());
    }

    /** Reads whether the program's installation service sees a package. */
    private static final class ApplicationInstallationServiceCheck {
        boolean installed(FeatureHost h, String packageName) throws Exception {
            return h.get(ApplicationInstallationService.class).isApplicationInstalled(packageName);
        }
    }
}
