package net.quaritor.mobicontrol.deviceinfo2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Provides the information about device battery in a form of {@link BatteryStatus} class instance.
 */
public class BatteryStatusProvider {
    private final Context context;

    @Inject
    public BatteryStatusProvider(Context context) {
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
        this.context = context;
    }

    /**
     * Returns current battery status.
     * @return Optional instance of {@link BatteryStatus} class
     */
    public Optional<BatteryStatus> getBatteryStatus() {
        // Passing a null receiver only reads the last sticky battery broadcast; nothing is
        // registered, so nothing needs to be unregistered.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No sticky broadcast yet gives an absent result rather than a status full of zeros.
        if (intent == null) {
            return Optional.absent();
        }

        return Optional.of(BatteryStatus.fromIntent(intent));
    }
}
