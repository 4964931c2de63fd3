package net.quaritor.mobicontrol.shield.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.google.inject.Injector;
import com.obdator.engine.ActiveProtection;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;
import com.obdator.engine.Scanner;
import com.obdator.licensing.LicenseService;

import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.KioskSupport;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.ShieldSupport;
import net.quaritor.mobicontrol.shield.activation.LicenseState;
import net.quaritor.mobicontrol.shield.scan.ScanStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Antivirus settings from the server's section and the scan schedule, from the program's start: the settings
 * are kept, but applying them and scheduling scans stop at the licence check, and the server is told as the
 * code says.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    /** A schedule string as the server writes it: FileTimes of start and end, period in seconds. */
    private static String schedule(long startMillis, long endMillis, long periodSeconds) {
        // Milliseconds from the FileTime epoch to the Unix epoch. Multiplying by 10000 turns
        // milliseconds into 100-nanosecond ticks: startMillis 0 gives 116444736000000000.
        long epochDiff = 11644473600000L;
        return (startMillis + epochDiff) * 10000 + "," + (endMillis + epochDiff) * 10000 + "," + periodSeconds;
    }

    private boolean scanAlarmSet() {
        // Must equal the action the scheduler puts on ScanStorage's schedule alarm.
        String action = Scheduler.ACTION + ScanStorage.class.getCanonicalName() + ".schedule";
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms set without a PendingIntent have no operation and are skipped.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void antivirusSettingsAreKeptButApplyStopsAtTheLicenceAndTheServerIsTold() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        ShieldSupport.ServerLog server = new ShieldSupport.ServerLog(injector);
        KioskSupport.section(injector, "Antivirus", "AppMon=1", "FileMon=1", "QuarInfApps=1", "DelInfFiles=1",
                "AppCount=1", "AppPkg0=com.example.trusted", "AppName0=Trusted", "FileCount=1", "FilePath0=/sdcard/tool.apk",
                "FileChk0=0a1b", "QuarLoc=/sdcard/quar");
        // Read before the apply, so the test can show the path was left unchanged.
        String quarantinePath = Quarantine.getQuarantinePath();

        assertEquals(CommandResult.success(), KioskSupport.script(injector, "apply AntivirusProtection"));
        ShieldSupport.waitFor("server told", () -> server.has(EventType.FEATURE_NOT_SUPPORTED,
                app.getString(StringResourceIds.cmd_filter_antivirus_protection)));
        // Lets the remaining looper work run, so the "nothing changed" checks below are not made
        // too early.
        host.runFor(0.3);

        AntivirusConfig config = injector.getInstance(AntivirusConfigStorage.class).get();
        assertTrue(config.isApplicationsMonitoringEnabled() && config.isFilesMonitoringEnabled());
        assertEquals("com.example.trusted", config.getApplicationsWhitelist().get(0).getPackageName());
        assertEquals("/sdcard/quar", config.getQuarantineLocation());
        // nothing reached the engine
        assertFalse(ActiveProtection.getExecutionShieldEnabled(app) || ActiveProtection.getInstallShieldEnabled(app)
                || ActiveProtection.getFileSystemShieldEnabled(app));
        // -1 means the package is not in the engine's ignore list.
        assertEquals(-1, MalwareIgnoreList.indexOfApp(app, "com.example.trusted"));
        assertEquals(quarantinePath, Quarantine.getQuarantinePath());
        assertFalse(host.hasService(ActiveProtectionService.class));
    }

    @Test
    public void theScanScheduleIsRefusedWithoutLicenceAndAKeyInTheSettingsIsNoLicence() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        ShieldSupport.ServerLog server = new ShieldSupport.ServerLog(injector);
        long now = System.currentTimeMillis();
        // The schedule starts 1.5 s from now, ends one day later, and repeats every 3600 s.
        KioskSupport.section(injector, "Shield", "ScanSched=" + schedule(now + 1500, now + 86400000L, 3600));

        assertEquals(CommandResult.success(), KioskSupport.script(injector, "apply scan"));
        // Gives the apply time to set an alarm before checking that none was set.
        host.runFor(0.5);
        assertFalse("no schedule without a licence", scanAlarmSet());

        // a key written into the settings is no licence: the scheduled scan takes it to the licence service
        KioskSupport.section(injector, "antivirus_license", "license_key=AV-IN-SETTINGS");
        // Only requests made from here on are counted, since the list may already hold earlier
        // ones.
        int asked = LicenseService.getRequests().size();
        assertEquals(CommandResult.success(), KioskSupport.script(injector, "apply scan"));
        ShieldSupport.waitFor("scheduled", this::scanAlarmSet);
        // The host must run so that the alarm, due 1.5 s after start, fires and the scheduled scan
        // reaches the licence check.
        ShieldSupport.runUntil(host, "server told", () -> server.has(EventType.CUSTOM_MESSAGE,
                app.getString(StringResourceIds.license_is_not_activated)));

        List<LicenseService.Request> requests = LicenseService.getRequests();
        assertEquals(asked + 1, requests.size());
        assertEquals("AV-IN-SETTINGS", requests.get(asked).getKey());
        assertEquals(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY,
                injector.getInstance(AntivirusLicenseStorage.class).getState().get());
        assertFalse(Scanner.scanInProgress());
        // A date of 0 means no scan has ever been recorded.
        assertEquals(0L, injector.getInstance(ScanStorage.class).getLastScanDate().getTime());
    }

    @Test
    public void aRequestedScanWithAnUnreadableStoredScheduleStillStopsAtTheLicenceAndTellsTheServer() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        ShieldSupport.ServerLog server = new ShieldSupport.ServerLog(injector);
        // An empty schedule value, which cannot be read as a schedule.
        KioskSupport.section(injector, "Shield", "ScanSched=");

        assertEquals(CommandResult.success(), KioskSupport.script(injector, "malwarescan"));
        ShieldSupport.waitFor("server told", () -> server.has(EventType.CUSTOM_MESSAGE,
                app.getString(StringResourceIds.license_is_not_activated)));
        assertFalse(Scanner.scanInProgress());
    }
}
