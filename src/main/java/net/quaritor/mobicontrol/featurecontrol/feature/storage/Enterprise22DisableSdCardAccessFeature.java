/*
 * Implements DisableSDCard by releasing the SD card through the SD card manager while the feature
 * is on and resetting it when the feature is turned off. Turning it on first checks that the
 * manager can mount, then releases the card and registers a MediaReceiver for media mounted
 * broadcasts, which unmounts any card mounted while the restriction holds. The state lives only in
 * a field of this object, so getFeatureState reports what was last set here rather than querying
 * the device.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.jetbrains.annotations.NotNull;

public class Enterprise22DisableSdCardAccessFeature extends BaseFeature {
    /**
     * Package-visible so MediaReceiver can tag its log lines with it.
     */
    static final String TAG = Enterprise22DisableSdCardAccessFeature.class.getSimpleName();

    private final Context context;
    private final BroadcastReceiver mediaReceiver;
    private final ReceiverRegistrar receiverHelper;
    /**
     * Starts false on each new instance; only setFeatureState changes it, and only after the
     * support check passes.
     */
    private boolean enabled;
    /**
     * This field and policy are package-visible because MediaReceiver reaches them directly.
     */
    final SdCardManager sdCardManager;
    final ThrottledToaster policy;

    @Inject
    public Enterprise22DisableSdCardAccessFeature(@NotNull final Context context,
                                                  @NotNull final SdCardManager sdCardManager,
                                                  @NotNull final SettingsStorage settingsStorage,
                                                  @NotNull final ThrottledToaster policy,
                                                  @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableSDCard"), logger);
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.policy = policy;
        mediaReceiver = new MediaReceiver(this);
        receiverHelper = new ReceiverRegistrar(context);
    }

    @Override
    public boolean getFeatureState() {
        return enabled;
    }

    protected void registerFilters(@NotNull final IntentFilter... filters) {
        receiverHelper.register(mediaReceiver, filters);
    }

    protected void unregisterReceiver() {
        receiverHelper.unregister();
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureException {
        if (ensureSupported(enabled)) {
            this.enabled = enabled;
            if (getFeatureState()) {
                // Access is removed before the receiver is registered; if release fails, the
                // FeatureException propagates and no receiver is registered, though enabled has
                // already been set to true.
                setSdCardAccess(false);
                final IntentFilter mediaFilter = new IntentFilter();
                mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                mediaFilter.addDataScheme("file");
                registerFilters(mediaFilter);
            } else {
                // When turning off, the receiver is removed and the card reset; a reset failure is
                // only logged.
                unregisterReceiver();
                setSdCardAccess(true);
            }
        } else {
            getLogger().errorFormat("[%s] Failed setting feature policy", TAG);
        }
    }

    /**
     * Returns true or throws: disabling always passes, enabling needs canMount to be true, and an
     * SdCardException from canMount is also reported as unsupported.
     */
    private boolean ensureSupported(boolean enabled) throws FeatureException {
        try {
            if (enabled && !sdCardManager.canMount()) {
                throw new FeatureException("DisableSDCard is not supported.");
            }
            return true;
        } catch (SdCardException e) {
            throw new FeatureException("DisableSDCard is not supported.");
        }
    }

    /**
     * Failures differ by direction: a failed release while restricting throws FeatureException,
     * but a failed reset while lifting the restriction is only logged.
     */
    private void setSdCardAccess(boolean enable) throws FeatureException {
        try {
            if (enable) {
                sdCardManager.reset();
            } else {
                sdCardManager.release();
            }
        } catch (SdCardException e) {
            getLogger().errorFormat("[%s][setSdCardAccessEnabled] failed operation {enable=%s}, err=%s", TAG, enable, e);
            if (!enable) {
                throw new FeatureException(e);
            }
        }
    }

    @Override
    public String getToastMessage() {
        return context.getString(StringResourceIds.str_toast_disable_sdcard_access);
    }    @Override
    public void rollback() throws FeatureException {
        unregisterReceiver();
        super.rollback();
    }


}
