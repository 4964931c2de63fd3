/*
 * Binds the TimeSettingsPreferences on/off control to the system auto_time setting, so enabling or
 * disabling it writes 1 or 0 there.
 */
package net.quaritor.mobicontrol.timesync;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This class adjusts to core behaviour of AutoTime handler.
 */
public class AutoTimePreferences extends TimeSettingsPreferences {

  /**
   * Auto time setting name
   */
  public static final String AUTO_TIME = "auto_time";

  @Inject
  public AutoTimePreferences(Context context, SettingsStorage storage, ThrottledToaster toaster, Logger logger) {
    super(context, storage, toaster, logger, AUTO_TIME);
    // Gives the base feature control the content URI of the same system setting whose value it
    // reads and writes.
    setSettingUri(Settings.System.getUriFor(AUTO_TIME));
  }
}
