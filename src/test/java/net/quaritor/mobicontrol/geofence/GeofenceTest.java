package net.quaritor.mobicontrol.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Geofences from the "Geofencing" settings: a location fed through the location manager enters and leaves a fence. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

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
        time += 60_000;
        fix.setTime(time);
        shadowOf(locations()).simulateLocation(fix);
        Thread.sleep(200);
        h.settle();
    }

    @Test
    public void enteringWhileOfflineIsKeptAndSentWhenReadyLeavingGoesStraightOut() throws Exception {
        startWithFences();
        GeofenceAlertStorage stored = h.get(GeofenceAlertStorage.class);
        moveTo(40.0, -75.0);
        assertEquals("outside from the start: nothing", 0, stored.getPendingAlerts().size());

        moveTo(43.5, -78.5);
        assertTrue(h.await(() -> stored.getPendingAlerts().size() == 1));
        GeofenceAlert kept = stored.getPendingAlerts().get(0);
        assertEquals(EventType.ENTERED_GEOFENCE, kept.getEvent());
        assertEquals(1, kept.getFenceId());
        assertEquals(43.5, kept.getLatitude(), 1e-9);

        server = new TestServer().pumping(h.host);
        server.start(h.injector);
        server.send(TestServer.result(0));
        server.send(new DeviceConfigMessage(TestServer.LOG));
        NotifyMsg sent = server.expect(new NotifyMsg(TestServer.LOG), 10);
        assertEquals(MessageType.GEOFENCE_LOG, sent.getNotifyType());
        assertEquals(EventType.ENTERED_GEOFENCE.toInt(), sent.getEventType());
        assertEquals("1", String.valueOf(sent.getParams().get(GeofenceAlert.FENCE_ID_KEY)));
        assertTrue(h.await(() -> stored.getPendingAlerts().isEmpty()));

        moveTo(45.0, -78.5);
        NotifyMsg left = server.expect(new NotifyMsg(TestServer.LOG), 10);
        assertEquals(EventType.EXITED_GEOFENCE.toInt(), left.getEventType());
        assertEquals("2", String.valueOf(left.getParams().get(GeofenceAlert.FENCE_ID_KEY)));
        List<GeofenceAlert> none = stored.getPendingAlerts();
        assertEquals(0, none.size());
    }
}
