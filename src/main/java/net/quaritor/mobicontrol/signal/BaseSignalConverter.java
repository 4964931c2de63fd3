package net.quaritor.mobicontrol.signal;

import android.os.Bundle;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSignalConverter implements SignalConverter {

    /**
     * Holds the last percentage computed by a subclass from a broadcast; 0 means no usable
     * reading.
     */
    private int signalLevel;

    @Override
    public Optional<Integer> getPercentage(@NotNull final SignalStrength signalStrength) {
        // The argument is ignored; the answer comes from the last broadcast, and 0 or less becomes
        // absent.
        return (signalLevel > 0) ? Optional.of(signalLevel) : Optional.<Integer>absent();
    }

    protected void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    /**
     * Returns the first bundle key containing the given name, ignoring case, or the name itself
     * when none matches, so callers must still check containsKey.
     */
    protected String findMatchingKey(final Bundle data, final String key) {

        String foundKey = key;

        Set<String> dataKeys = data.keySet();

        for (String k : dataKeys) {
            if (k.toLowerCase().contains(key.toLowerCase())) {
                foundKey = k;
                break;
            }
        }
        return foundKey;
    }
}
