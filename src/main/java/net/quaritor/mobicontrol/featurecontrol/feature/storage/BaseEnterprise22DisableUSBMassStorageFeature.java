/*
 * Base for features that control USB mass storage through the secure setting
 * usb_mass_storage_enabled and the SD card manager's sharing. applyFeatureState and
 * isFeatureActive write and read that setting. After the inherited setFeatureState, a feature that
 * reads as on registers a UsbMediaReceiver for media mounted and shared broadcasts; each such
 * broadcast calls handlePolicyConflict, which forces the setting to 0, stops sharing and shows a
 * throttled toast. Turning the feature off, or rollback, unregisters the receiver.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Ties the feature to Settings.Secure and the WRITE_SECURE_SETTINGS permission, which the putInt
 * calls below need.
 */
@Setting(name = Manifest.permission.WRITE_SECURE_SETTINGS, type = android.provider.Settings.Secure.class)
public abstract class BaseEnterprise22DisableUSBMassStorageFeature extends SettingsFeatureControl {
    /**
     * Key shared by the concrete subclasses, which pass it back to the constructor as featureKey.
     */
    protected static final String FEATURE_KEY = "DisableMassStorage";

    /**
     * One receiver is created per feature and reused for every register and unregister, so
     * broadcasts always reach handlePolicyConflict on this object.
     */
    private final BroadcastReceiver usbMediaReceiver;
    private final ReceiverRegistrar receiverHelper;
    private final SdCardManager sdCardManager;
    private final ThrottledToaster policy;
    private final Context context;

    public BaseEnterprise22DisableUSBMassStorageFeature(@NotNull Context context,
                                                        @NotNull SettingsStorage settingsStorage,
                                                        @NotNull String featureKey,
                                                        @NotNull SdCardManager sdCardManager,
                                                        @NotNull ThrottledToaster policy,
                                                        @NotNull Logger logger) {
        super(context, settingsStorage, featureKey, policy, logger, true);
        Preconditions2.checkNotNull(sdCardManager, "sdCardManager parameter can't be null.");
        this.policy = policy;
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.usbMediaReceiver = new UsbMediaReceiver(this);
        this.receiverHelper = new ReceiverRegistrar(context);
    }

    /**
     * Log prefix: the runtime subclass's simple name, so messages from each concrete feature can
     * be told apart.
     */
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public Context getContext() {
        return context;
    }    protected ThrottledToaster getPolicy() {
        return policy;
    }    @Override
    protected void applyFeatureState(Context context, boolean enabled) {
        // Writes 1 for enabled and 0 for disabled, then starts or stops sharing; the setting stays
        // written even if sharing fails, since setUsbShareEnabled only logs SdCardException.
        android.provider.Settings.Secure.putInt(context.getContentResolver(),
                "usb_mass_storage_enabled", enabled ? 1: 0);
        getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", getTag(), String.valueOf(enabled));
        setUsbShareEnabled(enabled);
    }

    @Override
    protected boolean isFeatureActive(Context context) {
        // The initial true is always overwritten: by the comparison when the setting exists, or by
        // false when it is missing.
        boolean result = true;
        try {
            // Any positive value counts as active; 0 or a negative value does not.
            result = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                    "usb_mass_storage_enabled") > 0;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            getLogger().errorFormat("[%s] [isPreferenceEnabled] - err, e=%s",
                    getTag(), e.getMessage());
            result = false;
        }
        return result;
    }

    protected void registerActions(@NotNull String... actions) {
        receiverHelper.register(usbMediaReceiver, actions);
    }

    protected void registerFilters(@NotNull IntentFilter... filters) {
        receiverHelper.register(usbMediaReceiver, filters);
    }

    protected void unregisterReceiver() {
        receiverHelper.unregister();
    }

    /**
     * The receiver is registered only when the feature reads as on after the inherited change and
     * unregistered otherwise, so conflict handling runs only while the restriction holds.
     */
    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        super.setFeatureState(enabled);

        if (getFeatureState()) {
            final IntentFilter usbStateFilter = new IntentFilter();
            usbStateFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            usbStateFilter.addAction(Intent.ACTION_MEDIA_SHARED);
            // Media broadcasts carry a file URI, and an IntentFilter without a data scheme would
            // not match intents that have data.
            usbStateFilter.addDataScheme("file");
            registerFilters(usbStateFilter);
        } else {
            unregisterReceiver();
        }
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(StringResourceIds.str_toast_disable_mass_storage);
    }

    /**
     * SdCardException is logged and swallowed, so callers carry on as if the share change
     * succeeded.
     */
    protected void setUsbShareEnabled(boolean enabled) {
        try {
            if (enabled) {
                getLogger().debugFormat("[%s] Enabling USB share ..", getTag());
                sdCardManager.start();
            } else {
                getLogger().debugFormat("[%s] Disabling USB share ..", getTag());
                sdCardManager.stop();
            }
        } catch (SdCardException e) {
            getLogger().warningFormat("[%s] Failed USB share operation, err=%s", getTag(), e);
        }
    }

    /**
     * Called by UsbMediaReceiver for each matching broadcast while the feature is on.
     */
    protected void handlePolicyConflict(Context context, Intent intent) {
        getLogger().debugFormat("[%s][onHandlePolicyConflict] intent=%s", getTag(), intent);
        // The setting is rewritten only when something is active, but sharing is stopped and the
        // toast shown on every call.
        if (isFeatureActive(context) || isMassStorageActive()) {
            android.provider.Settings.Secure.putInt(context.getContentResolver(),
                    "usb_mass_storage_enabled", 0);
            getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", getTag(), String.valueOf(false));
        }
        setUsbShareEnabled(false);
        getPolicy().show(getToastMessage());
    }

    protected boolean isMassStorageActive() {
        boolean result = false;
        try {
            result = sdCardManager.isInitialized();
        } catch (SdCardException e) {
            //do nothing
        }
        return result;
    }    @Override
    public void rollback() throws FeatureException {
        unregisterReceiver();
        super.rollback();
    }




}
