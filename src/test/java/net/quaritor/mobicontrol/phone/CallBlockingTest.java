package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import java.util.concurrent.atomic.AtomicReference;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Call blocking from the CallBlocking settings, each direction with its own mode. */
@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {

    private final FeatureHost h = new FeatureHost();

    private void startWithPolicy() throws Exception {
        shadowOf(h.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        h.start();
        h.enableAdmin();
        h.put("CallBlocking", "OutgoingMode", "1");   // deny the listed numbers
        // "555*" covers any number starting with 555, so 5551234 is denied.
        h.put("CallBlocking", "OutNumber1", "555*");
        h.put("CallBlocking", "IncomingMode", "2");   // allow only the listed numbers
        h.put("CallBlocking", "InNumber1", "111");
        assertEquals(CommandResult.SUCCESS, h.script("apply callpolicy"));
        h.host.runFor(1);
    }

    private String dial(String number) throws Exception {
        AtomicReference<String> result = new AtomicReference<>("unset");
        // The ordered broadcast the system sends for an outgoing call; the app's receiver sees it
        // before the final receiver.
        Intent call = new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra("android.intent.extra.PHONE_NUMBER", number).setPackage(h.app.getPackageName());
        // The final receiver runs after every other receiver, so it reads the result data as the
        // agent left it: null when the call was stopped, the number when it goes through.
        h.app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.set(getResultData());
            }
        }, null, Activity.RESULT_OK, number, null);
        h.settle();
        // "unset" remains only if the final receiver never ran.
        return result.get();
    }

    @Test
    public void outgoingCallsToDeniedNumbersAreStoppedOthersGoThrough() throws Exception {
        startWithPolicy();
        assertNull(dial("5551234"));
        assertEquals("1112222", dial("1112222"));
    }

    @Test
    public void incomingModeIsItsOwn() throws Exception {
        startWithPolicy();
        CallPolicyProcessor processor = h.get(CallPolicyProcessor.class);
        shadowOf((TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A true result means the incoming call is blocked: 5551234 is not on the allow list.
        assertTrue("not on the incoming allow list", processor.handleIncomingCall("5551234"));
        assertTrue(!processor.handleIncomingCall("111"));
        // Outgoing mode 1 denies only 555*, so 111 may be dialled.
        assertTrue("outgoing deny list does not apply to incoming calls", !processor.handleOutgoingCall("111"));
    }
}
