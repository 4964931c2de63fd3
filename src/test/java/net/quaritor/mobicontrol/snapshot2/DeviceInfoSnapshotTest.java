package net.quaritor.mobicontrol.snapshot2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.util.List;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.util.KeyValueStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Device information (message 22): sent on connect and on the server's request, as key=value text. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoSnapshotTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());

    @Test
    public void snapshotSentOnConnectAndOnRequestHoldsTheDeviceItems() throws Exception {
        // The sizes below are counted in 4096-byte blocks: 400 free gives FreeSpace 1,638,400 and
        // 1000 total gives TotalSpace 4,096,000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        // The session expects message 22 on connect, accepts it and sends the configuration. It
        // then asks for 22 again and expects the reply within 30 seconds.
        try (ServerSession server = new ServerSession("expect 22 60", "error 0",
                "config DeviceName=\"Dev1\";DeviceClass=\"Test\";SiteName=\"Lab\";Pulse=60000;", "wait 1",
                "send 22 req s:", "expect 22 30", "wait 30")) {
            // The setup file has to exist before launch, so that the agent connects to this
            // session's port.
            server.writeSetup();
            host.launch();
            AgentHost.injector();
            // At most 120 half-second steps, 60 seconds of host time, until both frames have
            // arrived.
            for (int i = 0; i < 120 && server.received(22).size() < 2; i++) {
                host.runFor(0.5);
            }
            List<BinaryBuffer> infos = server.received(22);
            assertEquals("sent on connect and on request", 2, infos.size());

            // The first frame is the full snapshot sent on connect.
            String text = infos.get(0).readString();
            KeyValueStore full = new KeyValueStore(text);
            assertTrue(full.getString("Info").contains("SiteName:Lab"));
            assertEquals("Test", full.getString("Class"));
            assertEquals("Dev1", full.getString("DeviceName"));
            assertEquals("Android", full.getString("Platform"));
            assertEquals(String.valueOf(android.os.Build.VERSION.RELEASE), full.getString("OSVersion"));
            assertEquals(android.os.Build.MODEL, full.getString("Model"));
            assertEquals(400L * 4096, Long.parseLong(full.getString("FreeSpace")));
            assertEquals(1000L * 4096, Long.parseLong(full.getString("TotalSpace")));
            assertTrue(Long.parseLong(full.getString("TotalMem")) > 0);
            assertTrue(text.contains("Programs=\"program0:\"Device Agent@@net.quaritor.mobicontrol@@"));
            // These keys only need to be present, since their values depend on the device.
            for (String key : new String[] {"Carrier", "ICCID", "InRoaming", "IP", "MAC", "SecurityStatus", "Build",
                    "Version", "OSType", "HardwareEncryptionCaps"}) {
                assertTrue(key, full.getValues().containsKey(key));
            }

            // The frame sent on request is partial, so it is checked only for the items that
            // change.
            KeyValueStore partial = new KeyValueStore(infos.get(1).readString());
            assertTrue("the request gets the items that change", partial.getValues().containsKey("DeviceTime"));
            assertTrue(partial.getValues().containsKey("FreeMem"));
        }
    }
}
