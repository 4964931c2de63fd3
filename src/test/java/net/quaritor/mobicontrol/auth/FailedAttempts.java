package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Test support: the system's count of failed password attempts, which Robolectric's shadow does not keep. */
@Implements(DevicePolicyManager.class)
public class FailedAttempts extends ShadowDevicePolicyManager {

    /**
     * Static and volatile: the test sets it and the shadow reads it, possibly on another thread.
     * It holds until set again.
     */
    private static volatile int attempts;

    public static void set(int count) {
        attempts = count;
    }

    @Implementation
    protected int getCurrentFailedPasswordAttempts() {
        return attempts;
    }
}
