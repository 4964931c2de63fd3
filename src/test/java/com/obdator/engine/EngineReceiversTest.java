package com.obdator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.KioskSupport;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.ShieldSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's receivers declared in the manifest (boot, package added, media mounted), from the program's start:
 * each broadcast reaches the engine, and what it starts stops at the engine's licence check. The shields are
 * switched on as an earlier run would have left them; no switch passes the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);
    /**
     * Synchronized lists, because shield callbacks and the definitions server may add entries from
     * other threads while the test reads them.
     */
    private final List<String> shieldEvents = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> definitionRequests = Collections.synchronizedList(new ArrayList<String>());

    /** Records what the shields tell their listeners, as the agent's antivirus manager would be told. */
    private final ActiveProtectionListener listener = new ActiveProtectionListener() {
        // Dialer and settings callbacks record nothing, so the exact event lists asserted below
        // hold only scan and detection entries.
        public void dialerShieldDetection(String phoneNumber) {}
        public void installShieldDetection(String pkg, String name, String signature) { shieldEvents.add("detected " + pkg); }
        public void executionShieldDetection(String pkg, String name, String signature) { shieldEvents.add("detected " + pkg); }
        public void fileSystemShieldDetection(MalwareFoundItemFile[] files) { shieldEvents.add("detected files"); }
        public void fileSystemShieldScanningMemoryCard(String path) { shieldEvents.add("scanning card"); }
        public void fileSystemShieldScanningMemoryCardComplete(String path) { shieldEvents.add("card done"); }
        public void installShieldScanningPackage(String pkg, String name) { shieldEvents.add("scanning " + pkg); }
        public void installShieldScanComplete(String pkg, String name) { shieldEvents.add("done " + pkg); }
        public void unknownSourcesShieldSettingChanged(boolean enabled) {}
        public void usbDebugShieldSettingChanged(boolean enabled) {}
    };

    /**
     * The system delivers a broadcast to each receiver the manifest declares for it, the engine's among them.
     * (Robolectric registers manifest receivers by action only, so those whose filter names a data scheme would
     * miss; they are resolved here and called as the system calls them.)
     */
    private void broadcast(Intent intent, Class<? extends BroadcastReceiver> engineReceiver) throws Exception {
        List<String> declared = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            declared.add(info.activityInfo.name);
        }
        // The engine's receiver must be among those the manifest declares for this intent, or the
        // broadcast would never reach it.
        assertTrue(declared.toString(), declared.contains(engineReceiver.getName()));
        // Every declared receiver runs, not just the engine's, as the system would deliver the
        // broadcast.
        for (String name : declared) {
            ((BroadcastReceiver) Class.forName(name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        // Runs work the receivers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The protection service the engine asked to start, if any, run as the system runs it. */
    private Service startedProtectionService() {
        Intent started;
        // Drains the started-services queue up to the protection service. Other intents are
        // discarded, so a later call sees only later starts.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && ActiveProtectionService.class.getName().equals(started.getComponent().getClassName())) {
                // Flags 0, start id 1: a first start as the system would deliver it.
                return Robolectric.buildService(ActiveProtectionService.class, started).create().startCommand(0, 1).get();
            }
        }
        return null;
    }

    @Test
    public void bootStartsNoProtectionAfterARefusedKeyAndAStaleValidatedFlagStopsAtTheLicence() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        // The refused key must leave PREF_LICENSE_VALIDATED false, so the first boot has nothing
        // to start.
        assertEquals(CommandResult.failure(), KioskSupport.script(injector, "__antiviruslicense AV-KEY-1"));
        assertFalse(AppPreferencesEngine.getBooleanPreference(app, AppPreferencesEngine.PREF_LICENSE_VALIDATED));

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), EnginePostBootReceiver.class);
        assertEquals(null, startedProtectionService());

        // a validated flag left from an earlier run is no licence: the service it starts stops itself
        AppPreferencesEngine.setBooleanPreference(app, AppPreferencesEngine.PREF_LICENSE_VALIDATED, true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), EnginePostBootReceiver.class);
        assertTrue(shadowOf(startedProtectionService()).isStoppedBySelf());
    }

    @Test
    public void aNewPackageReachesTheInstallShieldAndItsScanStopsAtTheLicence() throws Exception {
        ShieldSupport.start(host, app);
        // Records request paths, so the test can assert that only the version file was asked for.
        HttpServer definitions = ShieldSupport.definitionsServer(app, definitionRequests);
        try {
            ActiveProtection.addListener(app, listener);
            ActiveProtection.setInstallShieldEnabled(app, true);

            broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")), PackageScannerReceiver.class);
            // Waits for the scan to finish before asserting the exact order of events.
            ShieldSupport.waitFor("scan", () -> shieldEvents.contains("done com.example.newapp"));

            assertEquals("[scanning com.example.newapp, done com.example.newapp]", shieldEvents.toString());
            assertEquals("only the version is asked; the download stops at the licence",
                    "[/androiddefs.wdf2.md5]", definitionRequests.toString());
            assertEquals(0, MalwareFoundAppList.size(app));
            // the scan task starts the protection service again when it ends: it stops itself at the licence
            Service[] started = new Service[1];
            ShieldSupport.waitFor("protection service", () -> (started[0] = startedProtectionService()) != null);
            assertTrue(shadowOf(started[0]).isStoppedBySelf());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound for later
            // tests.
            definitions.stop(0);
        }
    }

    @Test
    public void aMountedCardReachesTheFileSystemShieldAndItsScanStopsAtTheLicence() throws Exception {
        ShieldSupport.start(host, app);
        // Gives the card scan a file to walk. No detection is expected.
        ShieldSupport.sdFile("Download/card.bin", "CARD");
        HttpServer definitions = ShieldSupport.definitionsServer(app, definitionRequests);
        try {
            ActiveProtection.addListener(app, listener);
            ActiveProtection.setFileSystemShieldEnabled(app, true);

            broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())),
                    MemoryCardScannerReceiver.class);
            ShieldSupport.waitFor("card scan", () -> shieldEvents.contains("card done"));

            assertEquals("[scanning card, card done]", shieldEvents.toString());
            assertEquals("[/androiddefs.wdf2.md5]", definitionRequests.toString());
            assertEquals(0, MalwareFoundFileList.size(app));
        } finally {
            // Stops the monitor, so it does not outlive the test.
            ActiveProtection.stopFileSystemMonitor();
            definitions.stop(0);
        }
    }
}
