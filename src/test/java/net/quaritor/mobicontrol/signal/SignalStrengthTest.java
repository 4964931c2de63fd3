package net.quaritor.mobicontrol.signal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import java.util.Collections;
import net.quaritor.comm.TestServer;
import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.util.KeyValueStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The vendor's SIG_STR broadcast feeds the converters; the next signal change reports their percentage. */
@RunWith(RobolectricTestRunner.class)
public class SignalStrengthTest {

    private final FeatureHost h = new FeatureHost();

    /**
     * An empty SignalStrength is passed, so only the broadcast's level can decide the reported
     * value.
     */
    private int reportedAfter(Intent sigStr) throws Exception {
        return reportedAfter(sigStr, SignalStrengthBuilder.newBuilder().build());
    }

    /**
     * The broadcast is settled and given half a second before the signal change, so the converters
     * already hold its level when the change triggers the report.
     */
    private int reportedAfter(Intent sigStr, SignalStrength signal) throws Exception {
        h.app.sendBroadcast(sigStr);
        h.settle();
        h.host.runFor(0.5);
        TelephonyManager phone = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSignalStrength(signal);
        h.settle();
        return h.get(TelephonyInfo.class).getSignalStrength();
    }

    @Test
    public void lteAndTdScdmaLevelsFromTheBroadcastAreReported() throws Exception {
        h.start();
        // 9 of 12 bars is 9 / 12 = 0.75, reported as 75.
        assertEquals("9 of 12 LTE bars", 75,
                reportedAfter(new Intent("android.intent.action.SIG_STR").putExtra("isGsm", true).putExtra("LteSignalStrength", 9)));
        // The GsmIsGsm key also marks the broadcast as GSM, so its TD-SCDMA value is counted.
        assertEquals("-60 dBm TD-SCDMA", 86,
                reportedAfter(new Intent("android.intent.action.SIG_STR").putExtra("GsmIsGsm", true).putExtra("TdScdmaDbm", -60)));
        // A GSM reading at RSSI -101, which the check below expects to count as 6 of 12 bars.
        SignalStrength gsm = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-101).build())).build();
        assertEquals("broadcast not GSM: its level is dropped, the GSM reading (6 of 12) counts", 50,
                reportedAfter(new Intent("android.intent.action.SIG_STR").putExtra("LteSignalStrength", 9), gsm));

        // The last change's reading, 50, is also what the device info sent to a server carries as
        // CellSignal.
        try (TestServer server = new TestServer().pumping(h.host)) {
            KeyValueStore info = new KeyValueStore(TestServer.body(server.start(h.injector)).readString());
            assertEquals("50", info.getString("CellSignal"));
        }
    }
}
