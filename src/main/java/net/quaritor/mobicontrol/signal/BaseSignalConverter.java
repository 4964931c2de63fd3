/*
 * Base for converters that learn their signal from bus messages. A subclass reads the broadcast
 * extras, finds a key by loose name match and stores a percentage with setSignalLevel.
 * getPercentage later reports that stored value without reading the SignalStrength it is given.
 */
package net.quaritor.mobicontrol.signal;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SignalStrength;

import com.google.common.base.Optional;

import java.util.Set;

import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.messagebus.Message2;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSignalConverter implements SignalConverter {

    private int signalLevel;

    @Override
    public Optional<Integer> getPercentage(@NotNull final SignalStrength signalStrength) {
        // A stored level of zero or less, including the initial 0, comes back as absent.
        return (signalLevel > 0) ? Optional.of(signalLevel) : Optional.<Integer>absent();
    }

    /**
     * The extras of the broadcast that BroadcastService relays inside the message, or the
     * message's own data when it carries no relayed intent.
     */
    protected Bundle getBroadcastExtras(final Message2 message) {
        final Bundle data = message.getExtras();
        final Intent intent = data == null ? null : data.<Intent>getParcelable(BroadcastService.DATA_INTENT);
        if (intent == null) {
            return data;
        }
        return intent.getExtras() == null ? new Bundle() : intent.getExtras();
    }

    protected void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    /**
     * Returns the first key, in the key set's iteration order, whose lower-cased form contains the
     * lower-cased key, so 'isGsm' matches a key like 'mIsGsm'. With no match the key comes back
     * unchanged.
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
