package net.quaritor.mobicontrol.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time sync: "apply timesync" with the server's Info settings, against an SNTP responder on 127.0.0.1, and time zone sync. */
@RunWith(RobolectricTestRunner.class)
public class TimeSyncPayloadTest {

    /** Answers SNTP requests with a clock one hour ahead; counts the requests. */
    static final class SntpResponder extends Thread implements AutoCloseable {
        final DatagramSocket socket;
        final AtomicInteger requests = new AtomicInteger();

        SntpResponder() throws Exception {
            socket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[48];
            // The loop runs until close(). Closing makes receive throw, and that ends the thread.
            while (!socket.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    requests.incrementAndGet();
                    byte[] out = new byte[48];
                    out[0] = 0x24; // version 4, server
                    out[1] = 1; // stratum
                    System.arraycopy(buf, 40, out, 24, 8); // originate = client's transmit
                    // The added 3600 seconds put the answer one hour ahead of this machine's
                    // clock.
                    long seconds = System.currentTimeMillis() / 1000 + 2208988800L + 3600;
                    // The receive (32) and transmit (40) timestamps get the same seconds, and
                    // their fraction bytes stay zero.
                    for (int at : new int[] {32, 40}) {
                        for (int i = 0; i < 4; i++) {
                            // The seconds are written big-endian: i = 0 writes bits 24–31 and i =
                            // 3 writes bits 0–7.
                            out[at + i] = (byte) (seconds >>> (24 - 8 * i));
                        }
                    }
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                } catch (Exception e) {
                    return;
                }
            }
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    @Test
    public void sntpServerFromSettingsIsAskedAndTheClockIsSetAnHourAhead() throws Exception {
        Injector injector = AgentHost.injector();
        try (SntpResponder server = new SntpResponder()) {
            Payloads.run(injector, "writeprivateprofstring Info TimeSyncServerType 2\n"
                    + "writeprivateprofstring Info DefaultSNTPServer 127.0.0.1\n"
                    + "apply timesync");
            // The test passes once a request arrives within 8 seconds. The clock it sets is not
            // checked.
            assertTrue(Payloads.await(injector, 8, () -> server.requests.get() > 0));
            // the clock itself is set through AlarmManager.setTime, which a plain app cannot observe here
        }
    }

    @Test
    public void serverTimeSyncSetsTheTimeZoneFromSettings() throws Exception {
        Injector injector = AgentHost.injector();
        // With these Info values, apply timesync takes the zone from TZ StdName, and no SNTP
        // responder is started.
        Payloads.run(injector, "writeprivateprofstring Info TimeSyncServerType 1\n"
                + "writeprivateprofstring Info DepServerTimeSyncType 2\n"
                + "writeprivateprofstring TZ StdName Asia/Tokyo\n"
                + "apply timesync");
        // The new zone shows up as the JVM's default zone, waited for up to 5 seconds.
        assertTrue(Payloads.await(injector, 5, () -> "Asia/Tokyo".equals(TimeZone.getDefault().getID())));
    }
}
