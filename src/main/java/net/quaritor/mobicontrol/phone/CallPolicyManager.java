/*
 * Wraps the platform telephony services used for call blocking. It reports whether the device
 * supports telephony, tells whether the phone is currently ringing, and tries to end the active
 * call through the ITelephony binder. Both service handles are fetched once in the constructor and
 * reused by every later call.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Implements logic to control incoming & outgoing calls.
 */
@Settings2(values = {
        @Setting(
                name = "android.permission.MODIFY_AUDIO_SETTINGS",
                type = AudioManager.class
        ),
        @Setting(
                name = "android.permission.MODIFY_PHONE_STATE",
                type = ITelephony.class
        ),
        @Setting(
                name = "android.permission.READ_PHONE_STATE",
                type = TelephonyManager.class
        )
})
public class CallPolicyManager {

    private final Context context;
    private final Logger logger;
    private final TelephonyManager telephonyManager;
    private final ITelephony telephonyService;

    @Inject
    CallPolicyManager(@NotNull Context context, @NotNull Logger logger) {
        this.context = context;
        this.logger = logger;
        // getSystemService can return null here, which is why isTelephonySupported tests this
        // field before trusting it.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gets the raw telephony binder through the hidden ServiceManager and wraps it as
        // ITelephony, so blockCall can reach methods that TelephonyManager does not expose.
        this.telephonyService = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
    }

    // Needs both a TelephonyManager instance and the telephony system feature; CallPolicyProcessor
    // refuses a policy with numbers when this is false.
    protected boolean isTelephonySupported() {
        return telephonyManager != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    protected boolean isIncomingCall() {
        // The ringing state is what CallPolicyProcessor takes as proof that an incoming call is in
        // progress, so an incoming call is judged only while the phone rings.
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    // Returns true only when endCall reports success; a failed call is logged and gives false.
    protected boolean blockCall() {
        boolean result = false;
        try {
            // endCall is gone from the platform's ITelephony; it is called where the device still has it.
            if (Boolean.TRUE.equals(telephonyService.getClass().getMethod("endCall").invoke(telephonyService))) {
                result = true;
            }
        } catch (ReflectiveOperationException e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null on.
            logger.errorFormat(String.valueOf(e.getMessage()));
        }
        return result;
    }

}
