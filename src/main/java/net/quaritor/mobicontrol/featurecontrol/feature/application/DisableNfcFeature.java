/*
 * Turns NFC off and keeps it off while the DisableNFC feature is on, then restores it when the
 * feature is lifted. Enabling records whether NFC was on, switches it off through setBeamEnabled,
 * and registers a receiver for adapter state changes. While registered, the receiver undoes any
 * state change that contradicts the feature state and shows a toast when it has to switch NFC off
 * again. Disabling switches NFC back on only if it was on when the restriction began, then
 * unregisters the receiver. setBeamEnabled also stores a beam_state value in the app's default
 * shared preferences on each toggle.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

@Setting(name = "android.permission.NFC", type = NfcAdapter.class)
public class DisableNfcFeature extends BaseFeature {
    /**
     * The two values setBeamEnabled writes under beam_state; no other values are written.
     */
    private static final int STATE_ENABLED = 5249;
    private static final int STATE_DISABLED = 0;
    static final String TAG = DisableNfcFeature.class.getSimpleName();

    private final ReceiverRegistrar receiverRegistry;
    private final Context context;
    private final NfcAdapter nfcAdapter;

    final ThrottledToaster notifier;

    private boolean featureEnabled;
    /**
     * Whether NFC was on when the restriction was last turned on. It is set only when enabling and
     * read when disabling, so NFC is restored only if the restriction switched it off.
     */
    private boolean nfcWasEnabled;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Compares actions case-insensitively. Checking the feature state on each event means
            // a user switching NFC back on under the restriction is switched off again.
            if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
                if (nfcAdapter != null) {
                    if (!getFeatureState() && !nfcAdapter.isEnabled()) {
                        getLogger().info("[DisableNFCFeatureState] Enabling NFC as policy is lifted ..");
                        setBeamEnabled(true);
                    } else if (getFeatureState() && nfcAdapter.isEnabled()) {
                        getLogger().warning("[DisableNFCFeatureState] Disabling NFC ..");
                        setBeamEnabled(false);
                        notifier.show(getToastMessage());
                    }
                }
            }
        }
    };

    @Inject
    public DisableNfcFeature(@NotNull final Context assistedContext, @NotNull final SettingsStorage settings,
                             @NotNull final ThrottledToaster toaster, @NotNull final Logger logger) {
        super(settings, createKey("DisableNFC"), logger);

        this.notifier = toaster;
        this.context = assistedContext;
        // May be null on devices without NFC. setFeatureState then rejects enabling and treats
        // disabling as a no-op.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(assistedContext);
        receiverRegistry = new ReceiverRegistrar(assistedContext);
    }

    @Override
    public String getToastMessage() {
        return context.getString(StringResourceIds.str_toast_disable_nfc);
    }

    @Override
    public boolean getFeatureState() {
        return featureEnabled;
    }

    protected void registerActions(@NotNull final String... actions) {
        receiverRegistry.register(receiver, actions);
    }

    protected void unregisterActions() {
        receiverRegistry.unregister();
    }

    @Override
    protected void setFeatureState(final boolean expectedEnabled) throws FeatureException {
        if (nfcAdapter == null) {
            if(expectedEnabled) {
                getLogger().errorFormat("[%s] NFC not supported on device", TAG);
                throw new FeatureException("NFC not supported on device");
            }
        } else {
            if (expectedEnabled) {
                // Read before switching off, because after setBeamEnabled(false) the adapter would
                // report disabled and the restore on disable would never happen.
                nfcWasEnabled = nfcAdapter.isEnabled();
                if (nfcWasEnabled) {
                    getLogger().info("[%s] Disabling NFC due to server policy..", TAG);
                    setBeamEnabled(false);
                }
            }
            featureEnabled = expectedEnabled;
            getLogger().debugFormat("[%s] Updated feature restriction state to %s", TAG, featureEnabled);

            // Example: NFC on, enable gives nfcWasEnabled true and NFC off. Disabling while NFC is
            // still off turns it on again. Had NFC been off at enable time, it stays off.
            if (!expectedEnabled && nfcWasEnabled && !nfcAdapter.isEnabled()) {
                getLogger().info("[%s] Enabling NFC as policy is lifted ..", TAG);
                setBeamEnabled(true);
            }

            // Listens only while restricted. unregisterActions runs on every disable, including
            // when nothing was registered.
            if (getFeatureState()) {
                registerActions(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            } else {
                unregisterActions();
            }
        }
    }

    @Override
    public void rollback() throws FeatureException {
        unregisterActions();
        super.rollback();
    }

    /**
     * Synchronized because the receiver callback and setFeatureState can both toggle NFC. Each
     * branch re-checks isEnabled, so a call matching the current state writes and toggles nothing.
     * The preference is committed synchronously before the adapter is switched on, and before NDEF
     * push and the adapter are switched off.
     */
    private synchronized void setBeamEnabled(final boolean enabled) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (enabled) {
            if (!nfcAdapter.isEnabled()) {
                editor.putInt("beam_state", STATE_ENABLED).commit();
                nfcAdapter.enable();
                nfcAdapter.enableNdefPush();
            }
        } else if (nfcAdapter.isEnabled()) {
            editor.putInt("beam_state", STATE_DISABLED).commit();
            nfcAdapter.disableNdefPush();
            nfcAdapter.disable();
        }
    }
}
