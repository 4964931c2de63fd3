package net.quaritor.mobicontrol.shield.quarantine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.inject.Injector;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;

import java.io.File;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.KioskSupport;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;
import net.quaritor.mobicontrol.shield.ShieldSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Quarantine, restore and the ignore list, as far as they run without the engine's licence: a file the engine
 * found is quarantined as the antivirus settings say, the user restores it from its pending action, and the
 * quarantine clearing ({@code _qclr}) stops at the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class QuarantineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    /** An infected file on the SD card, in the engine's found list as a scan left it. */
    private File foundFile() throws Exception {
        // The found list names the real file's path, so a lookup by that path finds the record.
        File evil = ShieldSupport.sdFile("Download/evil.bin", "EVIL-PAYLOAD");
        ShieldSupport.engineFoundList(app, "MalwareFoundFileList", "[{\"type\":\"File\",\"definitionID\":\"3_17\","
                + "\"definitionMetadata\":{\"name\":\"Android.Trojan\",\"category\":1},\"filePath\":\"" + evil.getPath() + "\"}]");
        return evil;
    }

    @Test
    public void aFoundFileIsQuarantinedAndRestoredFromItsPendingActionIntoTheIgnoreList() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        // Quarantine is on and delete is off, so the file should be moved rather than deleted.
        KioskSupport.section(injector, "Antivirus", "QuarInfFiles=1", "DelInfFiles=0");
        File evil = foundFile();

        injector.getInstance(FileHandler.class).neutralize(MalwareFoundFileList.getByFilePath(app, evil.getPath()));
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        // The restore action appears once the file has been quarantined, so the test waits for it.
        ShieldSupport.waitFor("quarantine", () -> pending.hasActionsOfType(PendingAction2.MALWARE_RESTORE));

        assertFalse("the file left its place", evil.exists());
        assertEquals(0, MalwareFoundFileList.size(app));
        // Refreshed before each count, so it reflects the quarantine as it stands after the
        // operation.
        Quarantine.refresh();
        assertEquals(1, Quarantine.size());
        assertEquals(evil.getPath(), Quarantine.get(0).getOriginalFilePath());
        // The quarantined copy keeps the file's name with ".wqf" appended.
        assertTrue(Quarantine.get(0).getQuarantineFilePath().endsWith("evil.bin.wqf"));
        PendingAction restore = pending.getActionsByType(PendingAction2.MALWARE_RESTORE).get(0);
        // A restore action's id is "restore." followed by the original path.
        assertEquals("restore." + evil.getPath(), restore.getId());
        assertEquals(app.getString(StringResourceIds.quarantine_restore_pending_action_description, "evil.bin"),
                restore.getDescription());

        ShieldSupport.tapPendingAction(host, app, injector, restore.getId());
        // The restore is finished once its pending action has been removed.
        ShieldSupport.waitFor("restore", () -> !pending.hasActionsOfType(PendingAction2.MALWARE_RESTORE));

        assertTrue("the file is back", evil.exists());
        assertEquals("EVIL-PAYLOAD", new String(java.nio.file.Files.readAllBytes(evil.toPath()), "UTF-8"));
        // Any index of 0 or more means the path is on the ignore list.
        assertTrue("a restored file is ignored by later scans", MalwareIgnoreList.indexOfFile(app, evil.getPath()) >= 0);
        Quarantine.refresh();
        assertEquals(0, Quarantine.size());
    }

    @Test
    public void deletingInsteadOfQuarantiningRemovesTheFileAndOffersNoRestore() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        KioskSupport.section(injector, "Antivirus", "QuarInfFiles=0", "DelInfFiles=1");
        File evil = foundFile();

        // No wait follows, so deletion is expected to be complete when neutralize returns.
        injector.getInstance(FileHandler.class).neutralize(MalwareFoundFileList.getByFilePath(app, evil.getPath()));

        assertFalse(evil.exists());
        assertEquals(0, MalwareFoundFileList.size(app));
        Quarantine.refresh();
        assertEquals(0, Quarantine.size());
        assertFalse(injector.getInstance(PendingActionManager.class).hasActionsOfType(PendingAction2.MALWARE_RESTORE));
    }

    @Test
    public void theMalwarePendingActionUninstallsTheAppAndDropsTheEngineRecord() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        PackageInfo evil = new PackageInfo();
        evil.packageName = "com.example.evil";
        evil.applicationInfo = new ApplicationInfo();
        evil.applicationInfo.packageName = evil.packageName;
        // The package must be installed for the uninstall to have something to remove.
        shadowOf(app.getPackageManager()).installPackage(evil);
        ShieldSupport.engineFoundList(app, "MalwareFoundAppList", "[{\"type\":\"InstalledApp\",\"definitionID\":\"3_5\","
                + "\"packageName\":\"com.example.evil\",\"displayName\":\"Evil Game\"}]");

        // neither quarantine nor delete configured: the user is asked to remove it
        injector.getInstance(ApplicationHandler.class).neutralize(MalwareFoundAppList.getByPackageName(app, "com.example.evil"));
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        // Throws if no quarantine action was created.
        PendingAction action = pending.getActionsByType(PendingAction2.MALWARE_QUARANTINE).get(0);
        assertEquals("quarantine.com.example.evil", action.getId());
        assertEquals(app.getString(StringResourceIds.malware_detection_pending_action_description, "Evil Game"),
                action.getDescription());

        ShieldSupport.tapPendingAction(host, app, injector, action.getId());
        ShieldSupport.waitFor("uninstall", () -> {
            // Uninstall callbacks are delivered on every poll, so the pending uninstall can
            // complete.
            shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
            return !pending.hasActionsOfType(PendingAction2.MALWARE_QUARANTINE);
        });

        assertNull(MalwareFoundAppList.getByPackageName(app, "com.example.evil"));
        try {
            app.getPackageManager().getPackageInfo("com.example.evil", 0);
            fail("still installed");
        } catch (PackageManager.NameNotFoundException expected) {
            // uninstalled
        }
    }

    @Test
    public void anAppWhoseIconIsNoBitmapIsQuarantinedAndUninstalled() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        KioskSupport.section(injector, "Antivirus", "QuarInfApps=1", "DelInfApps=0");
        PackageInfo evil = new PackageInfo();
        evil.packageName = "com.example.evil";
        evil.applicationInfo = new ApplicationInfo();
        evil.applicationInfo.packageName = evil.packageName;
        // sourceDir points to a real file, so there is an APK to move into quarantine as
        // "evil.apk.wqf".
        evil.applicationInfo.sourceDir = ShieldSupport.sdFile("evil.apk", "EVIL-APK").getPath();
        shadowOf(app.getPackageManager()).installPackage(evil);
        // A ColorDrawable gives the app an icon that is not a bitmap.
        shadowOf(app.getPackageManager()).setApplicationIcon(evil.packageName, new ColorDrawable(Color.RED));
        ShieldSupport.engineFoundList(app, "MalwareFoundAppList", "[{\"type\":\"InstalledApp\",\"definitionID\":\"3_5\","
                + "\"packageName\":\"com.example.evil\",\"displayName\":\"Evil Game\"}]");

        injector.getInstance(ApplicationHandler.class).neutralize(MalwareFoundAppList.getByPackageName(app, "com.example.evil"));
        ShieldSupport.waitFor("quarantine", () -> {
            shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
            return !Quarantine.quarantineInProgress();
        });

        Quarantine.refresh();
        assertEquals(1, Quarantine.size());
        assertEquals("com.example.evil", Quarantine.get(0).getPackageName());
        assertTrue(Quarantine.get(0).getQuarantineFilePath().endsWith("evil.apk.wqf"));
        assertNull(MalwareFoundAppList.getByPackageName(app, "com.example.evil"));
    }

    @Test
    public void quarantineClearingStopsAtTheLicenceAndTheServerIsTold() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        ShieldSupport.ServerLog server = new ShieldSupport.ServerLog(injector);
        // Only quarantine is set for infected files.
        KioskSupport.section(injector, "Antivirus", "QuarInfFiles=1");
        File evil = foundFile();
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        injector.getInstance(FileHandler.class).neutralize(MalwareFoundFileList.getByFilePath(app, evil.getPath()));
        ShieldSupport.waitFor("quarantine", () -> pending.hasActionsOfType(PendingAction2.MALWARE_RESTORE));

        assertEquals(CommandResult.success(), KioskSupport.script(injector, "_qclr"));
        ShieldSupport.waitFor("server told",
                () -> server.has(EventType.CUSTOM_MESSAGE, app.getString(StringResourceIds.license_is_not_activated)));

        Quarantine.refresh();
        // The file quarantined above must still be there after _qclr.
        assertEquals("nothing is cleared without a licence", 1, Quarantine.size());
        // A date of 0 means no clearing has ever been recorded.
        assertEquals(0L, injector.getInstance(QuarantineStorage.class).getLastQuarantineClearDate().getTime());
        List<PendingAction> restores = pending.getActionsByType(PendingAction2.MALWARE_RESTORE);
        assertEquals(1, restores.size());
    }
}
