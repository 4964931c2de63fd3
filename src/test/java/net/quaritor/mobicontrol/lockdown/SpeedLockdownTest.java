package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.speed.SpeedLockdownProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Speed lockdown: GPS fixes above the threshold switch the kiosk to the speed profile, and back below it. */
@RunWith(RobolectricTestRunner.class)
public class SpeedLockdownTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    /**
     * Per instance, so every test starts from the same place and moves north from it.
     */
    private double latitude = 43.6;

    /** A GPS fix of the moving device, about 100 m on from the last one. */
    private void fix(float metresPerSecond) throws Exception {
        // Moving the position keeps consecutive fixes from being identical.
        latitude += 0.001;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-79.6);
        location.setSpeed(metresPerSecond);
        // Real clock time, so the Thread.sleep in the second test counts toward the engage delay.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        // A short real pause keeps consecutive fixes from sharing a timestamp.
        Thread.sleep(20);
        host.runFor(0.3);
    }

    private String page() {
        return shadowOf((WebView) host.view("webview")).getLastLoadDataWithBaseURL().data;
    }

    /** Starts the kiosk with a portal menu and a speed profile (10 m/s) that engages after the given seconds. */
    private Injector kioskWithSpeedProfile(int engageSeconds) throws Exception {
        // Granted before the start, so the agent may take location fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        KioskSupport.enrolledDevice();
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(0.5);
        KioskSupport.activateAdmin(app, injector);
        KioskSupport.section(injector, "Kiosk", "MnuNum=1", "MnuNm0=Portal", "MnuPr0=http://127.0.0.1/portal",
                "DisableStatusBarExpansion=0");
        // Engage is the seconds of fast fixes needed before switching. Disengage=0 returns to the
        // portal at the first slow fix.
        KioskSupport.section(injector, "Speed", "Enabled=1", "Threshold=19.438444", "Engage=" + engageSeconds, "Disengage=0",
                "MnuNum=1", "MnuNm0=Navigation", "MnuPr0=launch://com.example.nav");
        KioskSupport.template(injector, "mcportal.htz", "<html><body><h1>PORTAL</h1><MCMENUFULL></body></html>");
        // The speed profile shows this page. Its DRIVING heading tells it apart from PORTAL.
        KioskSupport.template(injector, "mcspeed.htz", "<html><body><h1>DRIVING</h1><MCMENUFULL></body></html>");
        KioskSupport.script(injector, "notify kiosk on");
        host.runFor(1);
        return injector;
    }

    @Test
    public void fastFixesSwitchToTheSpeedProfileAndSlowOnesBack() throws Exception {
        // 19.438444 knots is 10 m/s; engage and disengage at once
        Injector injector = kioskWithSpeedProfile(0);
        assertTrue(page(), page().contains("PORTAL"));
        LockdownStorage storage = injector.getInstance(LockdownStorage.class);

        // 15 m/s is above the 10 m/s threshold.
        fix(15);
        fix(15);
        AgentHost.settle(injector);
        host.runFor(1);
        assertTrue("active: " + storage.getActiveProfile(), storage.getActiveProfile() instanceof SpeedLockdownProfile);
        assertTrue("top: " + host.top(), host.top() instanceof KioskActivity);
        assertTrue(page(), page().contains("DRIVING"));

        // 2 m/s is below the threshold, and with Disengage=0 one fix is enough.
        fix(2);
        AgentHost.settle(injector);
        host.runFor(1);
        assertTrue("active: " + storage.getActiveProfile(), storage.getActiveProfile() instanceof PortalLockdownProfile);
        assertTrue(page(), page().contains("PORTAL"));
    }

    @Test
    public void backInTheNormalProfileOneFastFixWaitsForTheEngageDelayAgain() throws Exception {
        // engage after 1 s of fast fixes, disengage at once
        Injector injector = kioskWithSpeedProfile(1);
        LockdownStorage storage = injector.getInstance(LockdownStorage.class);

        fix(15);
        // 1.1 s between the two fast fixes passes the 1 s engage delay.
        Thread.sleep(1100);
        fix(15);
        AgentHost.settle(injector);
        host.runFor(1);
        assertTrue("active: " + storage.getActiveProfile(), storage.getActiveProfile() instanceof SpeedLockdownProfile);
        fix(2);
        AgentHost.settle(injector);
        host.runFor(1);
        assertTrue("active: " + storage.getActiveProfile(), storage.getActiveProfile() instanceof PortalLockdownProfile);

        // A single fast fix after the return must not engage again, because the delay starts over.
        fix(15);
        AgentHost.settle(injector);
        host.runFor(1);
        assertTrue("active: " + storage.getActiveProfile(), storage.getActiveProfile() instanceof PortalLockdownProfile);
        assertTrue(page(), page().contains("PORTAL"));
    }
}
