package net.quaritor.mobicontrol.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.collector.Collector;
import net.quaritor.mobicontrol.collector.impl.CollectorFactory;
import net.quaritor.mobicontrol.collector.impl.LocationCollector;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The location data item: one fix from the agent's location source, reported as the collector's record. */
@RunWith(RobolectricTestRunner.class)
public class OneShotLocationTest {

    private final FeatureHost h = new FeatureHost();
    /**
     * collect() blocks until it gets a fix or runs out its timeout, so it runs on its own thread
     * while the test feeds the location.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void stop() {
        worker.shutdownNow();
    }

    private LocationManager locations() {
        return (LocationManager) h.app.getSystemService(Context.LOCATION_SERVICE);
    }

    private Future<CollectionResult> collect() {
        Collector collector = h.get(CollectorFactory.class).get(LocationCollector.ITEM_ID);
        return worker.submit(collector::collect);
    }

    @Test
    public void aFixIsReportedAsLatitudeLongitudeAndNoFixGivesAnEmptyRecord() throws Exception {
        h.start();
        shadowOf(locations()).setLocationEnabled(true);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Future<CollectionResult> pending = collect();
        // This waits up to 100 × 50 ms = 5 s for the collector to register a GPS listener. A fix
        // simulated before that has no listener to reach.
        for (int i = 0; i < 100 && shadowOf(locations()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(50);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.65);
        fix.setLongitude(-79.38);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(fix);
        // The record is 40 bytes, little-endian, with latitude at offset 8, longitude at 16 and
        // speed as a float at 32.
        byte[] record = pending.get(20, TimeUnit.SECONDS).getPayload().copyUsed();
        assertEquals(40, record.length);
        ByteBuffer data = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(43.65, data.getDouble(8), 1e-9);
        assertEquals(-79.38, data.getDouble(16), 1e-9);
        // The fix speed is in m/s and the record holds knots: 10 × 3600 / 1852 ≈ 19.44.
        assertEquals("speed in knots", 19.44, data.getFloat(32), 0.01);

        // No fix is simulated this time, so the collector runs out its timeout and must return an
        // empty record instead of failing.
        h.put("Location", "timeout", "10500");
        assertEquals("no fix within the timeout", 0, collect().get(20, TimeUnit.SECONDS).getPayload().copyUsed().length);
    }
}
