package net.quaritor.mobicontrol.auth;

import static org.junit.Assert.assertEquals;

import android.app.admin.DevicePolicyManager;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Auth section's password policy on a plain device, through DevicePolicyManager. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPolicyTest {

    private final FeatureHost h = new FeatureHost();

    @Test
    public void applyAuthAndSetauthSetQualityAndLength() throws Exception {
        h.start();
        h.enableAdmin();
        h.put("Auth", "PWQ", "2");
        h.put("Auth", "PWML", "6");
        assertEquals(CommandResult.SUCCESS, h.script("apply auth"));
        // The length is awaited rather than read at once after the command reports success.
        assertEquals(true, h.await(() -> h.dpm().getPasswordMinimumLength(h.admin()) == 6));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, h.dpm().getPasswordQuality(h.admin()));

        h.put("Auth", "PWML", "8");
        // After only PWML is changed, this re-applies the section, raising the minimum length from
        // 6 to 8.
        assertEquals(CommandResult.SUCCESS, h.script("__setauth"));
        assertEquals(true, h.await(() -> h.dpm().getPasswordMinimumLength(h.admin()) == 8));
    }
}
