/*
 * Reports phone number, phone type, roaming, operator, SIM ids, mobile traffic counters and signal
 * strength. The TelephonyManager is looked up once at construction and may be null; the getters
 * that depend on it then return "", null, 0, false or PhoneType.NONE. Signal strength is not
 * queried on demand. A post-startup lifecycle message makes receive post a task that registers a
 * SignalStrengthListener, and that listener writes the volatile signalStrength field. The listener
 * reads the package-private fields directly.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.Manifest;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.signal.SignalConverter;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.Nullable;

@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup")
})
@Setting(name = Manifest.permission.READ_PHONE_STATE, type = TelephonyManager.class)
public class DefaultTelephonyInfo implements MessageListener, TelephonyInfo {
    final Set<SignalConverter> signalStrengthProviders;
    private final Handler handler;
    final TelephonyManager telephonyManager;
    final Logger logger;
    // Written from SignalStrengthListener callbacks and read through getSignalStrength, possibly
    // on different threads; it stays 0 until the first callback.
    volatile int signalStrength;

    @Inject
    public DefaultTelephonyInfo(final Set<SignalConverter> signalStrengthProviders, final Context context, final Handler handler, final Logger logger) {
        this.signalStrengthProviders = signalStrengthProviders;
        this.handler = handler;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.logger = logger;

        logger.debugFormat("[DefaultTelephonyInfo] TelephonyManager is %s", this.telephonyManager == null ? "null" : "valid");
    }

    @Override
    public String getPhoneNumber() {
        String phoneNumber = this.telephonyManager == null ? "" : this.telephonyManager.getLine1Number();
        logger.debugFormat("[DefaultTelephonyInfo] Phone Number is '%s'", phoneNumber);

        return phoneNumber;
    }

    @Override
    public PhoneType getPhoneType() {
        return this.telephonyManager == null ? PhoneType.NONE : PhoneType.fromInteger(this.telephonyManager.getPhoneType());
    }

    @Override
    public int getSignalStrength() {
        // Gives 0 both without a telephony service and before any strength update has arrived.
        return this.telephonyManager != null ? this.signalStrength : 0;
    }

    @Override
    public boolean isRoaming() {
        return this.telephonyManager != null && this.telephonyManager.isNetworkRoaming();
    }

    @Override
    public String getNetworkOperatorName() {
        return this.telephonyManager == null ? "" : this.telephonyManager.getNetworkOperatorName();
    }

    @Override
    public long getMobileReceivedBytes() {
        // TrafficStats counts bytes since device boot and returns TrafficStats.UNSUPPORTED (-1)
        // where the counters are unavailable.
        return TrafficStats.getMobileRxBytes();
    }

    @Override
    public long getMobileTransmittedBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    @Override
    @Nullable
    public String getSubscriberId() {
        return telephonyManager == null ? null : telephonyManager.getSubscriberId();
    }

    @Override
    @Nullable
    public String getSimSerialNumber() {
        return telephonyManager == null ? null : telephonyManager.getSimSerialNumber();
    }

    @Override
    public void receive(Message2 message2) throws MessageDeliveryException {
        // Registration runs on the handler's thread rather than the caller's, and each delivered
        // message registers a new listener instance.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager != null) {
                    // 256 = listen for signal strength changes
                    telephonyManager.listen(new SignalStrengthListener(DefaultTelephonyInfo.this), 256);
                }
            }
        });
    }
}
