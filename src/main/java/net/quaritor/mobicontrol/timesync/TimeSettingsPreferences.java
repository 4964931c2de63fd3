/*
 * Base feature control for a single integer system setting treated as on or off, such as auto_time
 * in AutoTimePreferences. It overrides the hooks that write the flag as 1 or 0 and read it back.
 * setEnabled exposes setFeatureState to callers such as AlarmTimeSyncManager, whose
 * FeatureException it passes on.
 */
package net.quaritor.mobicontrol.timesync;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.SettingsFeatureControl;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;

@Setting(name = Manifest.permission.WRITE_SETTINGS, type = Settings.System.class)
public abstract class TimeSettingsPreferences extends SettingsFeatureControl {

  private final String settingName;


  protected TimeSettingsPreferences(Context context, SettingsStorage storage, ThrottledToaster toaster, Logger logger, String setting) {
    super(context, storage, setting, toaster, logger, true);
    this.settingName = setting;
  }

  @Override
  protected void applyFeatureState(Context context, boolean enabled) {
    // Writing Settings.System needs WRITE_SETTINGS, the permission named in the class's Setting
    // annotation.
    android.provider.Settings.System.putInt(context.getContentResolver(), settingName, enabled ? 1 : 0);
  }

  @Override
  protected boolean isFeatureActive(Context context) {
    boolean enabled = false;
    try {
      // Any positive value reads as enabled; 0 or a negative value reads as disabled.
      enabled = android.provider.Settings.System.getInt(context.getContentResolver(), settingName) > 0;
    } catch (android.provider.Settings.SettingNotFoundException e) {
      // A setting that was never written is logged and reported as disabled.
      getLogger().error("[timeSync][TimeSettingsPreferences.isPreferenceEnabled] exception", e);
    }
    return enabled;
  }

  public void setEnabled(boolean enabled) throws FeatureException {
    setFeatureState(enabled);
  }
}
