package net.quaritor.mobicontrol.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import java.time.Duration;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.ui.PasswordPolicyDialogActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The policy alarms: a password about to expire, then expired, is prompted for again and again until it is changed. */
@RunWith(RobolectricTestRunner.class)
public class PolicyNaggingTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Settings key under "policy" holding the interval of the expired-password check, in
     * milliseconds.
     */
    private static final String EXPIRED_CHECK = "net.quaritor.mobicontrol.password.CHECK_EXPIRED";

    private final FeatureHost h = new FeatureHost();

    private void later(Duration time) throws Exception {
        ShadowSystemClock.advanceBy(time);
        h.settle();
    }

    private void expiresIn(long millis) {
        shadowOf(h.dpm()).setPasswordExpiration(h.admin(), System.currentTimeMillis() + millis);
    }

    @Test
    public void expiringAndExpiredPasswordsArePromptedAgainUntilChanged() throws Exception {
        h.start();
        h.enableAdmin();
        h.put("Auth", "PWQ", "2");
        h.put("Auth", "PWML", "4");
        h.script("apply auth");
        PendingActionManager pending = h.get(PendingActionManager.class);

        // Expiry is 2.5 days ahead. After 1 day and 1 minute, about 1.5 days remain, which counts
        // as expiring, not expired.
        expiresIn(DAY * 5 / 2);
        later(Duration.ofDays(1).plusMinutes(1));
        assertTrue("expiring soon", h.await(() -> pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRING)));
        assertFalse(pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRED));

        // Expired one minute ago.
        expiresIn(-60_000);
        later(Duration.ofMinutes(15));
        assertTrue("expired", h.await(() -> pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRED)));
        // The interval now, to compare with the value after one more unanswered prompt.
        int interval = h.settings().getValue(SettingsKey.forNameAndKey("policy", EXPIRED_CHECK)).getInteger().get();

        // Deleting the action without a new password leaves the prompt unanswered, so the next
        // check posts it again.
        pending.deleteActionsByType(PendingAction2.PASSWORD_EXPIRED);
        later(Duration.ofMinutes(15));
        assertTrue("posted again", h.await(() -> pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRED)));
        // Each repost takes 60,000 ms off the stored interval; for example, 900,000 becomes
        // 840,000.
        assertEquals("each unanswered prompt comes a minute sooner", interval - 60_000,
                (int) h.settings().getValue(SettingsKey.forNameAndKey("policy", EXPIRED_CHECK)).getInteger().get());

        pending.sendActionMessage(pending.getActionsByType(PendingAction2.PASSWORD_EXPIRED).get(0));
        assertTrue(String.valueOf(h.host.top()), h.await(() -> h.host.top() instanceof PasswordPolicyDialogActivity));

        // The admin's password-changed broadcast removes the expired action; 2 s lets it be
        // handled.
        h.adminBroadcast(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED);
        later(Duration.ofSeconds(2));
        assertTrue("a new password clears the prompt", h.await(() -> !pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRED)));
    }

    @Test
    public void noPromptsWhileTheDeviceIsInLockdown() throws Exception {
        h.start();
        h.enableAdmin();
        PendingActionManager pending = h.get(PendingActionManager.class);
        expiresIn(-60_000);
        // During lockdown the check posts no prompt, even though the password has expired.
        h.send("net.quaritor.mobicontrol.lockdown", "start");
        later(Duration.ofMinutes(15));
        assertFalse(pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRED));

        // After lockdown ends, the next check posts the prompt.
        h.send("net.quaritor.mobicontrol.lockdown", "finish");
        later(Duration.ofMinutes(15));
        assertTrue(h.await(() -> pending.hasActionsOfType(PendingAction2.PASSWORD_EXPIRED)));
    }
}
