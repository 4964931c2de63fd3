/*
 * Disables or allows the microphone through the LG MDM manager, where a feature state of true
 * means the microphone is blocked. Reading the state inverts the manager's allow flag. Setting it
 * writes the allow flag and then a whitelist. The whitelist is built from installed packages that
 * request the RECORD_AUDIO permission, and only when the microphone is being allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.lg;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Feature that can be used to disable microphone through an LG-specific MDM API.
 */
public class MicrophoneFeature extends BaseFeature {
    private final Context context;
    private final LGMDMManager lgmdmManager;
    /**
     * Admin component passed to every LG manager call in this class to identify the administrator.
     */
    private final ComponentName adminComponent;

    /**
     * A new feature
     *
     * @param context         current application context
     * @param lgmdmManager    an MDM manager from LG
     * @param adminComponent  an administrator component the MDM API works with
     * @param settingsStorage instance of the SettingStorage
     * @param logger          instance of the Logger class
     */
    @Inject
    public MicrophoneFeature(
            @NotNull final Context context,
            @NotNull final LGMDMManager lgmdmManager,
            @Admin @NotNull ComponentName adminComponent,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableMicrophone"), logger);
        this.context = context;
        this.lgmdmManager = lgmdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        return !lgmdmManager.getAllowMicrophone(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        final boolean allowMicrophone = !state;
        // Example: state=true gives allowMicrophone=false and a null whitelist, so no package scan
        // runs. state=false scans installed packages and passes the resulting list.
        final List<String> whitelist = allowMicrophone ? findAudioRecordingPackages() : null;
        lgmdmManager.setAllowMicrophone(adminComponent, allowMicrophone);
        // Runs after setAllowMicrophone with the same flag, so both settings agree.
        lgmdmManager.setMicrophoneWhitelist(adminComponent, allowMicrophone, whitelist);
    }

    private List<String> findAudioRecordingPackages() {
        List<String> packages = new ArrayList<>();

        // GET_PERMISSIONS is requested so that requestedPermissions is filled in for each package.
        for (PackageInfo info : PackageManagerHelper.getInstalledPackages(context.getPackageManager(), getLogger(), PackageManager.GET_PERMISSIONS)) {
            String[] requestedPermissions = info.requestedPermissions;
            // Packages that request no permissions have a null array and are skipped.
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                        packages.add(info.packageName);
                    }
                }
            }
        }

        // Empty, not null, when no installed package requests RECORD_AUDIO.
        return packages;
    }
}
