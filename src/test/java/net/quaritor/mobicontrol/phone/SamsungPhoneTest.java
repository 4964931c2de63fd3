package net.quaritor.mobicontrol.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.enterprise.EnterpriseDevice;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PhoneRestrictionPolicy;
import java.util.Arrays;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Phone limits, call/SMS restriction, SIM lock and the lock-screen text on the Samsung stand-in device (MDM 4.0.1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class SamsungPhoneTest {

    private final FeatureHost h = new FeatureHost();

    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private EnterpriseDevice device() {
        return EnterpriseDevice.of(h.app);
    }

    private PhoneRestrictionPolicy phone() {
        return new EnterpriseDeviceManager(h.app).getPhoneRestrictionPolicy();
    }

    @Test
    public void phoneLimitsAreSetCountersResetAndWipeLiftsThem() throws Exception {
        h.start();
        h.enableAdmin();
        h.put("PhoneLimits", "OutgoingCalls", "5;20;60");
        h.put("PhoneLimits", "IncomingSms", "1;2;3");
        h.put("PhoneLimits", "DataCalls", "100;200;300");
        h.put("PhoneLimits", "IncomingCalls", "x;1");   // unreadable: no limit
        assertEquals(CommandResult.SUCCESS, h.script("apply PhoneLimits"));

        assertTrue(h.await(() -> device().value("phone.dataCallLimits") != null));
        assertArrayEquals(new Integer[]{5, 20, 60}, device().value("phone.outgoingCallLimits"));
        assertArrayEquals("an empty direction has no limit", new Integer[]{0, 0, 0}, device().value("phone.incomingCallLimits"));
        assertArrayEquals(new Integer[]{1, 2, 3}, device().value("phone.incomingSmsLimits"));
        assertArrayEquals(new Long[]{100L, 200L, 300L}, device().value("phone.dataCallLimits"));
        assertTrue(phone().isLimitNumberOfCallsEnabled());
        assertTrue(phone().isLimitNumberOfSmsEnabled());

        device().value("phone.callsCount", 4);
        device().value("phone.smsCount", 2);
        assertEquals(CommandResult.SUCCESS, h.script("reset_phone_limits CALLS"));
        assertNull(device().value("phone.callsCount"));
        assertEquals("only the named counter", 2, (int) device().<Integer>value("phone.smsCount"));

        h.put("PhoneLimits", "OutgoingCalls", "0;0;0");
        h.put("PhoneLimits", "IncomingCalls", "1;2;3");
        h.put("PhoneLimits", "IncomingSms", "0;0;0");
        h.put("PhoneLimits", "OutgoingSms", "4;5;6");
        assertEquals(CommandResult.SUCCESS, h.script("apply PhoneLimits"));
        assertTrue(h.await(() -> Arrays.equals(new Integer[]{4, 5, 6}, device().value("phone.outgoingSmsLimits"))));
        assertArrayEquals("the removed limits are lifted", new Integer[]{0, 0, 0}, device().value("phone.outgoingCallLimits"));
        assertArrayEquals(new Integer[]{0, 0, 0}, device().value("phone.incomingSmsLimits"));
        assertArrayEquals(new Integer[]{1, 2, 3}, device().value("phone.incomingCallLimits"));

        assertEquals(CommandResult.SUCCESS, h.script("apply PhoneLimits wipe"));
        assertTrue(h.await(() -> !phone().isLimitNumberOfCallsEnabled()));
        assertFalse(phone().isLimitNumberOfSmsEnabled());
    }

    @Test
    public void callAndSmsRestrictionSetsEachDirectionAndRemovesEmptyOnes() throws Exception {
        h.start();
        h.enableAdmin();
        phone().setOutgoingCallRestriction("old");
        h.put("CallRestriction", "IncomingCall", "555*");
        h.put("CallRestriction", "OutgoingSms", "911");
        assertEquals(CommandResult.SUCCESS, h.script("apply CallRestriction"));

        assertTrue(h.await(() -> "555*".equals(device().value("phone.incomingCallPattern"))));
        assertEquals("911", device().value("phone.outgoingSmsPattern"));
        assertNull("no pattern: the old restriction is removed", device().value("phone.outgoingCallPattern"));

        assertEquals(CommandResult.SUCCESS, h.script("apply CallRestriction wipe"));
        assertTrue(h.await(() -> device().value("phone.incomingCallPattern") == null));
        assertNull(device().value("phone.outgoingSmsPattern"));
    }

    @Test
    public void simLockIsSetChangedAndRemoved() throws Exception {
        h.start();
        assertEquals(CommandResult.SUCCESS, h.script("sim_lock set 1234"));
        assertTrue(device().<Boolean>value("phone.simPinLock"));
        assertEquals(CommandResult.SUCCESS, h.script("sim_lock change 1234 9876"));
        assertEquals("9876", device().value("phone.simPin"));
        assertEquals(CommandResult.SUCCESS, h.script("sim_lock remove 9876"));
        assertFalse(device().<Boolean>value("phone.simPinLock"));
        assertEquals("the action without a PIN", CommandResult.FAILURE, h.script("sim_lock set"));
    }

    @Test
    public void lockscreenStringIsShownWithItsVariablesAndWipedToEmpty() throws Exception {
        h.start();
        h.put("Info", "SiteName", "Lab");
        h.put("LockscreenString", "Message", "Owner: %mcsitename%");
        assertEquals(CommandResult.SUCCESS, h.script("apply LockscreenString"));
        assertTrue(h.await(() -> "Owner: Lab".equals(device().value("misc.lockScreenString"))));

        assertEquals(CommandResult.SUCCESS, h.script("apply LockscreenString wipe"));
        assertTrue(h.await(() -> "".equals(device().value("misc.lockScreenString"))));
    }
}
