package net.quaritor.mobicontrol.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import com.google.inject.Injector;
import java.util.List;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.collector.impl.BatteryCollector;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.util.TimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data collection: a rule from settings collects into the database, the statistics request sends, the notice purges. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());

    @Test
    public void batteryRuleCollectsThenStatisticsRequestSendsAndReceivedNoticePurges() throws Exception {
        long now = System.currentTimeMillis();
        // Schedule S0 starts an hour ago and ends 10 s from now, both as file times. Rule R1
        // refers to it as CS0=0.
        String rules = "writeprivateprofstring DataCollection S0 " + TimeUtils.millisToFileTime(now - 3_600_000) + ","
                + TimeUtils.millisToFileTime(now + 10_000) + ",1\n"
                + "writeprivateprofstring DataCollection R1 \"CS0=0;DEVH=64;DEVL=32;ITM=-1\"\n"
                + "__reloadcollectionschedules\n";
        // This is int -1, a long file time one hour ahead and int 0: 4 + 8 + 4 = 16 bytes, or 32
        // hex digits.
        String received = hex(-1, TimeUtils.millisToFileTime(now + 3_600_000), 0);
        try (ServerSession server = new ServerSession("expect 22 60", "error 0", "wait 12",
                "send 33 req i:7 z:", "expect 33 20", "wait 1", "send 33 i:8 z:" + received, "wait 30")) {
            server.writeSetup();
            RuntimeEnvironment.getApplication().sendStickyBroadcast(
                    new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77)
                            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
            host.launch();
            Injector injector = AgentHost.injector();
            assertTrue(ServerSession.script(injector, rules).isSuccessful());
            CollectionEngine engine = injector.getInstance(CollectionEngine.class);
            // Only rule R1 is loaded, so the first collected item is the one to check.
            CollectedItem battery = engine.getCollectedItems().iterator().next();
            assertEquals(BatteryCollector.ITEM_ID, battery.getId());

            long end = System.currentTimeMillis() + 60_000;
            // split returns one more piece than there are matches, so a length of 3 means two
            // outgoing 33 messages were logged. The loop also gives up after 60 s of wall time.
            while (System.currentTimeMillis() < end && server.log().split("==> message 33 ").length < 3) {
                host.runFor(0.5);
            }
            List<BinaryBuffer> stats = server.received(33);
            BinaryBuffer records = null;
            // Reading the first int moves each frame past it. The last frame starting with 9 is
            // kept and is read on from there.
            for (BinaryBuffer frame : stats) {
                if (frame.readInt() == 9) {
                    records = frame;
                }
            }
            assertTrue("records sent on the statistics request", records != null);
            records.readInt(); // payload size
            records.readLong(); // sent at
            int length = records.readInt();
            assertEquals(BatteryCollector.ITEM_ID, records.readInt());
            // Each battery sample is 9 bytes, so the length is a positive multiple of 9.
            assertTrue("at least one 9-byte battery sample", length >= 9 && length % 9 == 0);
            records.readInt(); // type
            records.readLong(); // sampled at
            byte[] level = new byte[1];
            records.readBytes(level, 0, 1);
            // The mask reads the byte as unsigned (0..255).
            assertEquals(77, level[0] & 0xFF);

            // The host gets at most 20 × 0.5 = 10 s to apply the purge.
            for (int i = 0; i < 20 && !engine.getItemsFor(battery).isEmpty(); i++) {
                host.runFor(0.5);
            }
            assertTrue("the received notice purged the records", engine.getItemsFor(battery).isEmpty());
        }
    }

    @Test
    public void temRuleRecordsCarryTheirRuleIdAndThePurgeMatchesItemAndRule() throws Exception {
        long now = System.currentTimeMillis();
        String rules = "writeprivateprofstring TEM S0 " + TimeUtils.millisToFileTime(now - 3_600_000) + ","
                + TimeUtils.millisToFileTime(now + 10_000) + ",1\n"
                + "writeprivateprofstring TEM R5 \"CS0=0;DEVH=64;DEVL=32;ITM=-1\"\n"
                + "__reloadcollectionschedules\n";
        // The extra 5 matches rule R5, which makes the notice 20 bytes.
        String received = hex(-1, TimeUtils.millisToFileTime(now + 3_600_000), 0, 5);
        try (ServerSession server = new ServerSession("expect 22 60", "error 0", "wait 12",
                "send 33 req i:10 z:", "expect 33 20", "wait 1", "send 33 i:11 z:" + received, "wait 30")) {
            server.writeSetup();
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
            host.launch();
            Injector injector = AgentHost.injector();
            assertTrue(ServerSession.script(injector, rules).isSuccessful());
            CollectionEngine engine = injector.getInstance(CollectionEngine.class);
            CollectedItem battery = engine.getTemItems().iterator().next();
            assertEquals(5, battery.getRuleId());

            long end = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < end && server.log().split("==> message 33 ").length < 3) {
                host.runFor(0.5);
            }
            BinaryBuffer records = null;
            for (BinaryBuffer frame : server.received(33)) {
                // Only a frame whose first int is 12 is taken as the TEM records.
                if (frame.readInt() == 12) {
                    records = frame;
                }
            }
            assertTrue("TEM records sent on the TEM statistics request", records != null);
            records.readInt(); // payload size
            records.readLong(); // sent at
            records.readInt(); // length
            assertEquals(BatteryCollector.ITEM_ID, records.readInt());
            records.readInt(); // type
            // In TEM records the rule id comes right after the type, which plain records do not
            // carry.
            assertEquals("the rule id follows the header", 5, records.readInt());

            for (int i = 0; i < 20 && !engine.getItemsFor(battery).isEmpty(); i++) {
                host.runFor(0.5);
            }
            assertTrue("the notice purged the rule's records", engine.getItemsFor(battery).isEmpty());
        }
    }

    /**
     * Each byte in use is written as two lowercase hex digits; hex(-1, t, 0) gives 32 characters.
     */
    static String hex(int id, long fileTime, int... more) {
        BinaryBuffer b = new BinaryBuffer();
        b.writeInt(id);
        b.writeLong(fileTime);
        for (int m : more) {
            b.writeInt(m);
        }
        StringBuilder text = new StringBuilder();
        for (byte x : b.copyUsed()) {
            text.append(String.format("%02x", x & 0xFF));
        }
        return text.toString();
    }
}
