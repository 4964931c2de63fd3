package net.quaritor.mobicontrol.agent.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.google.inject.Injector;
import java.io.File;
import java.util.zip.ZipFile;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.core.BusProbe;
import net.quaritor.mobicontrol.core.Commands;
import net.quaritor.mobicontrol.debugreport.ReportStatus;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Script commands of the agent: mc_ping, foregroundmode on/off (through the service), sendreport. */
@RunWith(RobolectricTestRunner.class)
public class AgentCommandsTest {

    /**
     * Preferences and notifications are read from this application, the same one the agent runs
     * in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void pingSucceeds() throws Exception {
        assertTrue(Commands.run(AgentHost.injector(), "mc_ping").isSuccessful());
    }

    @Test
    public void foregroundModeOnPostsTheOngoingNotificationAndOffRemovesIt() throws Exception {
        Injector injector = AgentHost.injector();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The bare command must fail because it needs an "on" or "off" argument.
        assertFalse("a mode is needed", Commands.run(injector, "foregroundmode").isSuccessful());
        assertTrue(Commands.run(injector, "foregroundmode", "on").isSuccessful());
        // The service posts its notification asynchronously, so the check polls with a limit of 5
        // instead of reading once.
        assertTrue("the agent service shows its ongoing notification",
                BusProbe.until(host, injector, 5, () -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // FLAG_ONGOING_EVENT marks a notification the user can't dismiss, which tells the
        // foreground-mode notice apart from any other one.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(host.hasService(MobiControlService.class));
        // The mode is also stored in the service's private preferences, which is where it is read
        // from at the next start.
        assertTrue(foregroundPref());

        assertTrue(Commands.run(injector, "foregroundmode", "off").isSuccessful());
        // Only the preference is awaited. The notification check right after has no wait of its
        // own, so the notification must be gone by the time the preference reads false.
        assertTrue("background mode is kept for the next start", BusProbe.until(host, injector, 5, () -> !foregroundPref()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * A key that was never written reads as false, the background mode.
     */
    private boolean foregroundPref() {
        return app.getSharedPreferences(MobiControlService.SERVICE_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(MobiControlService.PREF_FOREGROUND_MODE, false);
    }

    @Test
    public void sendReportCopiesTheZipToTheSdCardWhenTheUploadFails() throws Exception {
        Injector injector = AgentHost.injector();
        // The probe is registered before the command runs, so both status messages of the report
        // are caught.
        BusProbe probe = BusProbe.on(injector, "net.quaritor.mobicontrol.send.debug.report");
        File sdCard = new File(injector.getInstance(DeviceEnvironment.class).getSdCardPath());

        assertTrue(Commands.run(injector, "sendreport").isSuccessful());

        // The report counts as ended once two messages arrive on its action, and the second one
        // holds the final status.
        assertTrue("the report ends", BusProbe.until(host, injector, 30, () -> probe.messages("net.quaritor.mobicontrol.send.debug.report").size() >= 2));
        Message2 last = probe.messages("net.quaritor.mobicontrol.send.debug.report").get(1);
        assertEquals("the placeholder FTP host can't take it", ReportStatus.REPORT_FAILED.toString(), last.getAction());
        // Exactly one zip must be on the SD card path. Any other zip left there would break the
        // count.
        File[] zips = sdCard.listFiles((dir, name) -> name.endsWith(".zip"));
        assertNotNull(zips);
        assertEquals(1, zips.length);
        // try-with-resources closes the archive. size() counts entries, so an empty zip fails.
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertTrue("the report holds the collected items", zip.size() > 0);
        }
    }
}
