package net.quaritor.mobicontrol.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import java.util.List;
import net.quaritor.comm.DeviceConfigMessage;
import net.quaritor.comm.EventType;
import net.quaritor.comm.MessageType;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.comm.TestServer;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.KeyValueStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Geofences from the "Geofencing" settings: a location fed through the location manager enters and leaves a fence. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * Corner points as latitude,longitude pairs covering 43..44 N and 79..78 W. Here 43.5,-78.5 is
     * inside, while 40,-75 and 45,-78.5 are outside.
     */
    private static final String SQUARE = "43.0,-79.0,43.0,-78.0,44.0,-78.0,44.0,-79.0";

    private final FeatureHost h = new FeatureHost();
    private TestServer server;
    private long time = System.currentTimeMillis();

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    private LocationManager locations() {
        return (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Rules as the server's configuration writes them: A1 enters fence 1, A2 leaves fence 2 (the same square). */
    private void startWithFences() throws Exception {
        h.start();
        h.enableAdmin();
        shadowOf(locations()).setLocationEnabled(true);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        h.put("Geofencing", "CurrentAlerts", "A1,A2");
        h.put("Geofencing", "ScheduleAlerts0", "A1,A2");
        h.put("Geofencing", "A1", "7|1|enter.cmd");
        h.put("Geofencing", "A2", "3|2|leave.cmd");
        h.put("Geofencing", "F1", SQUARE);
        h.put("Geofencing", "F2", SQUARE);
        // Both set to 0, so nothing should hold back a fix that arrives right after the previous
        // one.
        h.put("Geofencing-Agent", "FenceCooldownTime", "0");
        h.put("Geofencing-Agent", "MinUpdateTime", "0");
        assertEquals(CommandResult.SUCCESS, h.script("apply geofence"));
        h.settle();
    }

    private void moveTo(double latitude, double longitude) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        // Each fix is dated 60 s after the last, so fix times always increase even when fixes are
        // sent back to back.
        time += 60_000;
        fix.setTime(time);
        shadowOf(locations()).simulateLocation(fix);
        // The simulated fix reaches the agent asynchronously. The short sleep lets it arrive
        // before settle() drains the work it started.
        Thread.sleep(200);
        h.settle();
    }

    @Test
    public void enteringWhileOfflineIsKeptAndSentWhenReadyLeavingGoesStraightOut() throws Exception {
        startWithFences();
        GeofenceAlertStorage stored = h.get(GeofenceAlertStorage.class);
        moveTo(40.0, -75.0);
        // The first fix only sets the starting side. Being outside at the start must not raise an
        // exit for fence 2.
        assertEquals("outside from the start: nothing", 0, stored.getPendingAlerts().size());

        moveTo(43.5, -78.5);
        assertTrue(h.await(() -> stored.getPendingAlerts().size() == 1));
        GeofenceAlert kept = stored.getPendingAlerts().get(0);
        assertEquals(EventType.ENTERED_GEOFENCE, kept.getEvent());
        assertEquals(1, kept.getFenceId());
        assertEquals(43.5, kept.getLatitude(), 1e-9);

        // These rules are set only to check that the device information reports them as name:SEQ
        // entries, each ending in '|'.
        h.put("Geofencing", "CurrentRules", "Office");
        h.put("Geofencing", "Office", "SEQ=12");
        server = new TestServer().pumping(h.host);
        KeyValueStore info = new KeyValueStore(TestServer.body(server.start(h.injector)).readString());
        assertEquals("the rules in the device information", "Office:12|", info.getString("GRV"));
        // The kept alert is sent only after the server's result and its log request, and it leaves
        // the pending store only once sent.
        server.send(TestServer.result(0));
        server.send(new DeviceConfigMessage(TestServer.LOG));
        NotifyMsg sent = server.expect(new NotifyMsg(TestServer.LOG), 10);
        assertEquals(MessageType.GEOFENCE_LOG, sent.getNotifyType());
        assertEquals(EventType.ENTERED_GEOFENCE.toInt(), sent.getEventType());
        assertEquals("1", String.valueOf(sent.getParams().get(GeofenceAlert.FENCE_ID_KEY)));
        assertTrue(h.await(() -> stored.getPendingAlerts().isEmpty()));

        // With the server connected, the exit goes straight out, so nothing is kept.
        moveTo(45.0, -78.5);
        NotifyMsg left = server.expect(new NotifyMsg(TestServer.LOG), 10);
        assertEquals(EventType.EXITED_GEOFENCE.toInt(), left.getEventType());
        assertEquals("2", String.valueOf(left.getParams().get(GeofenceAlert.FENCE_ID_KEY)));
        List<GeofenceAlert> none = stored.getPendingAlerts();
        assertEquals(0, none.size());
    }

    @Test
    public void reappliedRulesKeepTheLastSideAndWipeForgetsThemAndStopsWatching() throws Exception {
        startWithFences();
        GeofenceAlertStorage stored = h.get(GeofenceAlertStorage.class);
        moveTo(43.5, -78.5);
        assertTrue(h.await(() -> stored.getPendingAlerts().size() == 1));
        // Reapplying the same rules must keep the last known side. Otherwise the next fix inside
        // would count as a new entry.
        assertEquals(CommandResult.SUCCESS, h.script("apply geofence"));
        h.settle();
        moveTo(43.6, -78.6);
        assertEquals("still inside after the rules were applied again", 1, stored.getPendingAlerts().size());

        // Leaving raises the exit for fence 2, and with no server it is kept as a second pending
        // alert.
        moveTo(40.0, -75.0);
        assertTrue(h.await(() -> stored.getPendingAlerts().size() == 2));
        assertEquals(CommandResult.SUCCESS, h.script("apply geofence wipe"));
        assertEquals(0, h.get(GeofenceSettingStorage.class).countAlerts());
        moveTo(43.5, -78.5);
        // Nothing can be awaited when the expected result is no new alert, so a fixed pause stands
        // in for it.
        Thread.sleep(300);
        h.settle();
        assertEquals(2, stored.getPendingAlerts().size());
    }

    /** Windows file time (100 ns ticks since 1601) as the server writes schedule times. */
    private static String fileTime(long millis) {
        // 11_644_473_600_000 ms separates 1601 from 1970, and each ms is 10,000 ticks. For
        // example, millis 0 gives "116444736000000000".
        return Long.toString((millis + 11_644_473_600_000L) * 10_000L);
    }

    private void fireSchedule(String id) throws Exception {
        AlarmManager alarms = (AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm due = null;
        // This keeps the last alarm whose action ends with the id. Alarms with no PendingIntent
        // are skipped because they have no intent to match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation != null && shadowOf(operation).getSavedIntent().getAction().endsWith(id)) {
                due = alarm;
            }
        }
        assertNotNull("alarm of schedule " + id, due);
        shadowOf(alarms).fireAlarm(due);
        h.settle();
    }

    @Test
    public void periodicScheduleTakesAFixInItsWindowAndChecksTheFencesAfterwards() throws Exception {
        h.start();
        h.enableAdmin();
        shadowOf(locations()).setLocationEnabled(true);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        long now = System.currentTimeMillis();
        h.put("Geofencing", "CurrentAlerts", "A5");
        h.put("Geofencing", "CurrentSchedules", "3");
        // The window opens 1 s in the past and closes an hour from now, so the first alarm falls
        // inside it.
        h.put("Geofencing", "S_Android3", fileTime(now - 1000) + "," + fileTime(now + 3_600_000) + ",120");
        h.put("Geofencing", "ScheduleAlerts3", "A5");
        h.put("Geofencing", "A5", "7|1|enter.cmd");
        h.put("Geofencing", "F5", SQUARE);
        assertEquals(CommandResult.SUCCESS, h.script("apply geofence"));
        h.settle();
        GeofenceAlertStorage stored = h.get(GeofenceAlertStorage.class);

        fireSchedule("S_Android3");
        moveTo(43.5, -78.5);
        assertEquals("nothing before the window closes", 0, stored.getPendingAlerts().size());
        // The fences are checked only when the schedule's alarm fires again, not when the fix
        // arrives.
        fireSchedule("S_Android3");
        assertTrue(h.await(() -> stored.getPendingAlerts().size() == 1));
        assertEquals(5, stored.getPendingAlerts().get(0).getFenceId());
        assertEquals(EventType.ENTERED_GEOFENCE, stored.getPendingAlerts().get(0).getEvent());
    }

    @Test
    public void sendingOneOfTwoAlertsOfTheSameMillisecondKeepsTheOther() throws Exception {
        h.start();
        GeofenceAlertStorage stored = h.get(GeofenceAlertStorage.class);
        // Both alerts share one timestamp. Deleting one must not remove the other, so deletion
        // cannot go by time alone.
        GeofenceAlert entered = new GeofenceAlert(time, EventType.ENTERED_GEOFENCE, 1, 43.5, -78.5, "UTC");
        stored.store(entered);
        stored.store(new GeofenceAlert(time, EventType.EXITED_GEOFENCE, 2, 43.5, -78.5, "UTC"));
        stored.delete(entered);
        List<GeofenceAlert> left = stored.getPendingAlerts();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getFenceId());
    }
}
