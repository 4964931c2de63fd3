package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import java.util.List;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** The password commands and the counting of failed passwords on a plain device, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCommandsTest {

    /**
     * In milliseconds. MPA is given in days, so 30 days is 2,592,000,000 ms as the expiration
     * timeout.
     */
    private static final long DAY = 86_400_000L;

    private final FeatureHost h = new FeatureHost();

    private String lastPassword() {
        return shadowOf(h.dpm()).getLastSetPassword();
    }

    @Test
    public void resetPasswordSetsTheNewOneLocksAndKeepsThePolicy() throws Exception {
        h.start();
        h.enableAdmin();
        // PWQ 2 is checked below to come out as PASSWORD_QUALITY_NUMERIC.
        h.put("Auth", "PWQ", "2");
        h.put("Auth", "PWML", "6");
        h.put("Auth", "MPA", "30");
        assertEquals(CommandResult.SUCCESS, h.script("apply auth"));
        assertTrue(h.await(() -> h.dpm().getPasswordExpirationTimeout(h.admin()) == 30 * DAY));

        assertEquals(CommandResult.SUCCESS, h.script("resetpassword 123456"));
        assertTrue(h.await(() -> "123456".equals(lastPassword())));
        // The reset also locks the screen.
        assertTrue(((KeyguardManager) h.app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        // A fixed pause and then a settle come before the policy is read back after the reset.
        // Shortening the pause ties the checks below to timing.
        Thread.sleep(300);
        h.settle();
        assertEquals("policy restored after the reset", 6, h.dpm().getPasswordMinimumLength(h.admin()));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, h.dpm().getPasswordQuality(h.admin()));
        assertEquals("maximum age restored in days", 30 * DAY, h.dpm().getPasswordExpirationTimeout(h.admin()));

        assertEquals("no new password given", CommandResult.FAILURE, h.script("resetpassword"));
    }

    /** The system refuses a new password while {@link #refuse} is set. */
    @Implements(DevicePolicyManager.class)
    public static class RefusingDevicePolicyManager extends ShadowDevicePolicyManager {
        /**
         * volatile because the test thread sets it, while the reset may run on another thread.
         */
        static volatile boolean refuse;

        @Implementation
        @Override
        protected boolean resetPassword(String password, int flags) {
            // When refusing, the call short-circuits, so the last set password stays the earlier
            // one.
            return !refuse && super.resetPassword(password, flags);
        }
    }

    @Test
    @Config(shadows = RefusingDevicePolicyManager.class)
    public void theOutcomeOfAResetReachesTheServer() throws Exception {
        h.start();
        h.enableAdmin();
        List<String> ds = Payloads.captureDsMessages(h.injector);
        // Set explicitly instead of relying on the static value left by an earlier test.
        RefusingDevicePolicyManager.refuse = false;
        assertEquals(CommandResult.SUCCESS, h.script("resetpassword 135790"));
        assertTrue(h.await(() -> ds.contains("Password reset")));
        assertFalse(ds.contains("Password reset failed"));

        RefusingDevicePolicyManager.refuse = true;
        h.script("resetpassword 246801");
        assertTrue("a refused reset is reported as failed", h.await(() -> ds.contains("Password reset failed")));
        assertEquals("135790", lastPassword());
    }

    @Test
    public void unlockClearsThePasswordUnlessStorageIsEncrypted() throws Exception {
        h.start();
        h.enableAdmin();
        shadowOf(h.dpm()).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        // Unlock fails while storage encryption is active.
        assertEquals(CommandResult.FAILURE, h.script("unlock"));

        shadowOf(h.dpm()).setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
        h.script("resetpassword 4321");
        assertTrue(h.await(() -> "4321".equals(lastPassword())));
        assertEquals(CommandResult.SUCCESS, h.script("unlock"));
        assertTrue(h.await(() -> "".equals(lastPassword())));
    }

    @Test
    @Config(shadows = FailedAttempts.class)
    public void failedPasswordsAreCountedUntilTheRightOneIsEntered() throws Exception {
        h.start();
        h.enableAdmin();
        SharedPreferences counts = h.app.getSharedPreferences("password", Context.MODE_PRIVATE);
        // The stored count is the system's counter, not a tally of broadcasts: one broadcast with
        // the system at 3 stores 3.
        FailedAttempts.set(3);
        h.adminBroadcast(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(3, counts.getInt("failed_attempts", 0));

        h.adminBroadcast(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        // A successful password resets the stored count to 0.
        assertEquals(0, counts.getInt("failed_attempts", 0));
    }
}
