package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDevice;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.ResultType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Application control on the vendor enterprise SDK stand-in (MDM 4.0.1), from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class SamsungAppControlTest {

    /** A build signed with the device's platform key: the vendor application manager is used. */
    public static class PlatformSignedSamsungApp extends SamsungApp {
        @Override
        public void onCreate() {
            PackageInfo platform = new PackageInfo();
            platform.packageName = "android";
            platform.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d0101")};
            // Installed before super.onCreate(), so the package is present when the application's
            // own start-up runs.
            shadowOf(getPackageManager()).installPackage(platform);
            super.onCreate();
        }
    }

    private final FeatureHost h = new FeatureHost();

    /**
     * Runs after every test, failed ones included, so one test's device state does not reach the
     * next.
     */
    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private ApplicationPolicy policy() {
        return new EnterpriseDeviceManager(h.app).getApplicationPolicy();
    }

    /**
     * The stored value is read under "application." plus the name; for example, "shortcuts" reads
     * "application.shortcuts". It can be null before anything is written, hence the null check in
     * the whitelist test.
     */
    private Set<String> list(String name) {
        return EnterpriseDevice.of(h.app).value("application." + name);
    }

    @Test
    public void homeShortcutIsAddedAndRemovedOnTheHomeScreen() throws Exception {
        h.start();
        assertEquals(ResultType.OK, h.script("home_shortcut /add -pkg com.example.mail").getResultType());
        // An entry is the package and the home package joined by a newline. Without -home, this
        // launcher package is the home.
        assertTrue(list("shortcuts").contains("com.example.mail\ncom.sec.android.app.launcher"));
        // The action is matched without regard to case.
        assertEquals(ResultType.OK, h.script("home_shortcut /ADD -pkg com.example.web -home com.example.home").getResultType());
        assertTrue(list("shortcuts").contains("com.example.web\ncom.example.home"));

        assertEquals(ResultType.OK, h.script("home_shortcut /del -pkg com.example.mail").getResultType());
        assertFalse(list("shortcuts").contains("com.example.mail\ncom.sec.android.app.launcher"));
        assertEquals("nothing to remove", ResultType.FAILED, h.script("home_shortcut /del -pkg com.example.mail").getResultType());
        // A command without -pkg, or without an action, fails.
        assertEquals(ResultType.FAILED, h.script("home_shortcut /add").getResultType());
        assertEquals(ResultType.FAILED, h.script("home_shortcut -pkg com.example.mail").getResultType());
    }

    @Test
    public void whitelistSectionAllowsOnlyItsAppsUntilRolledBack() throws Exception {
        h.start();
        h.enableAdmin();
        // Mode 2 with PRC entries blocks everything with ".*" and whitelists only the listed
        // packages and the agent itself.
        h.put("PRCList", "Mode", "2");
        h.put("PRCList", "PRC0", "com.example.mail");
        h.send("net.quaritor.mobicontrol.feature", "apply");
        assertTrue(h.await(() -> list("blacklist") != null && list("blacklist").contains(".*")));
        assertTrue(list("whitelist").contains("com.example.mail"));
        assertTrue("the agent stays allowed", list("whitelist").contains(h.app.getPackageName()));

        h.send("net.quaritor.mobicontrol.feature", "rollback");
        // Rollback removes both the catch-all block and the listed package.
        assertTrue(h.await(() -> !list("blacklist").contains(".*")));
        assertFalse(list("whitelist").contains("com.example.mail"));
    }

    @Test
    public void blockedUninstallIsKeptAndReappliedUntilThePackageIsRemoved() throws Exception {
        h.start();
        h.enableAdmin();
        android.os.Bundle data = new android.os.Bundle();
        data.putString("package", "com.example.mail");
        // The block is requested through the message bus before the package is installed; the
        // "package" extra names the package.
        h.get(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.BLOCK_UNINSTALL", null, data));
        assertTrue(h.await(() -> policy().getManagedApplicationStatus("com.example.mail").length == 1
                && policy().getManagedApplicationStatus("com.example.mail")[0].mAppUninstallationDisabled == 1));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mail";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.mail";
        shadowOf(h.app.getPackageManager()).installPackage(info);
        // The block is lifted directly on the policy, outside the agent; the next apply must set
        // it again.
        policy().setApplicationUninstallationEnabled("com.example.mail");
        h.send("net.quaritor.mobicontrol.feature", "apply");
        assertTrue("the permanent block comes back on apply",
                h.await(() -> policy().getManagedApplicationStatus("com.example.mail")[0].mAppUninstallationDisabled == 1));

        // After this message the block is no longer kept. The following apply leaves the lifted
        // block alone, so the test settles instead of awaiting a change.
        h.get(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", null, data));
        h.settle();
        policy().setApplicationUninstallationEnabled("com.example.mail");
        h.send("net.quaritor.mobicontrol.feature", "apply");
        h.settle();
        assertEquals(0, policy().getManagedApplicationStatus("com.example.mail")[0].mAppUninstallationDisabled);
    }

    @Test
    @Config(application = PlatformSignedSamsungApp.class)
    public void wipeapplicationClearsTheAppsDataThroughTheVendorSdk() throws Exception {
        // A real directory, so the wipe can be checked on disk.
        File data = Files.createTempDirectory("appdata").toFile();
        Files.write(new File(data, "prefs.xml").toPath(), "x".getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mail";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.mail";
        info.applicationInfo.dataDir = data.getPath();
        shadowOf(RuntimeEnvironmentApp.get().getPackageManager()).installPackage(info);
        h.start();

        assertEquals(ResultType.OK, h.script("wipeapplication com.example.mail").getResultType());
        assertFalse(new File(data, "prefs.xml").exists());
        // An unknown package fails.
        assertEquals(ResultType.FAILED, h.script("wipeapplication com.example.none").getResultType());
    }

    private static final class RuntimeEnvironmentApp {
        static android.app.Application get() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
