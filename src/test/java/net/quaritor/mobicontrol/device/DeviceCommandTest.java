package net.quaritor.mobicontrol.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device script commands on a plain device, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own host.
     */
    private final FeatureHost h = new FeatureHost();

    /**
     * The host is started before the admin is enabled.
     */
    private FeatureHost startWithAdmin() throws Exception {
        h.start();
        h.enableAdmin();
        return h;
    }

    @Test
    public void lockLocksTheScreen() throws Exception {
        startWithAdmin();
        assertEquals(CommandResult.SUCCESS, h.script("lock"));
        assertTrue(((KeyguardManager) h.app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void resetRebootsAndResetWipeWipesAfterTheMinimumDelay() throws Exception {
        startWithAdmin();
        h.script("reset -delay 1");
        PowerManager power = (PowerManager) h.app.getSystemService(Context.POWER_SERVICE);
        assertEquals(0, shadowOf(power).getTimesRebooted());
        assertTrue(h.await(() -> shadowOf(power).getTimesRebooted() == 1));

        h.script("reset -w");
        assertTrue(h.await(() -> shadowOf(h.dpm()).getWipeCalledTimes() == 1));
    }

    @Test
    public void turnoffAsksTheSystemToShutDown() throws Exception {
        startWithAdmin();
        // run without pumping, so the started activity stays for the check
        h.get(net.quaritor.mobicontrol.script.CommandExecutor.class)
                .execute(h.get(net.quaritor.mobicontrol.script.ScriptParser.class).parse("turnoff 0"), null);
        Intent shutdown = null;
        // This polls for at most 50 × 50 ms = 2.5 s. peek leaves the intent queued.
        for (int i = 0; i < 50 && shutdown == null; i++) {
            Thread.sleep(50);
            shutdown = shadowOf(h.app).peekNextStartedActivity();
        }
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shutdown.getAction());
    }

    @Test
    public void devadminOneAsksForActivationAndZeroRemovesTheAdmin() throws Exception {
        // Without an active admin, "__devadmin 1" only queues a pending admin request.
        h.start();
        assertEquals(CommandResult.SUCCESS, h.script("__devadmin 1"));
        assertTrue(h.get(PendingActionManager.class).hasActionsOfType(PendingAction2.DEVICE_ADMIN));
        // A non-numeric argument fails.
        assertEquals(CommandResult.FAILURE, h.script("__devadmin x"));

        // The admin must be active for "0" to have something to remove.
        h.enableAdmin();
        h.script("__devadmin 0");
        assertFalse(h.dpm().isAdminActive(h.admin()));
    }

    @Test
    public void wakeScheduleSetsAnAlarmAndKeystoreReportsItsState() throws Exception {
        startWithAdmin();
        AlarmManager alarms = (AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE);
        // Alarms scheduled by start are counted first, so the check only needs a rise.
        int before = shadowOf(alarms).getScheduledAlarms().size();
        assertEquals(CommandResult.SUCCESS, h.script("__wake_schedule now never 600"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > before);
        assertEquals(CommandResult.SUCCESS, h.script("__keystore"));
    }
}
