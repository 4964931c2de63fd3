/*
 * Dialog listener whose confirm action starts the device's date settings screen through
 * Settings.ACTION_DATE_SETTINGS from the supplied Activity, ignoring the certificate it receives;
 * the decline action does nothing at all.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.security.cert.X509Certificate;

public class ConfigureSettingsListener implements TrustDialogActionListener {
    private final Activity activity;

    public ConfigureSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickYes(X509Certificate cert) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    @Override
    public void onClickNo() {

    }
}
