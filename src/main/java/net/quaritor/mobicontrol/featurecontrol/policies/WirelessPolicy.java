/*
 * Keeps a radio in line with the policy flag in its PolicyParamInfo record; the record type picks
 * Bluetooth, and any other type is treated as Wi-Fi. setFeatureEnabled checks the adapter and
 * calls setWirelessEnabledState. That method updates the flags and calls applyRadioState to switch
 * the radio when it must change. enforceRadioOnConflict finds a radio that is on against a
 * disabled policy without a pending API change and posts a conflict message. The handler then
 * turns the radio off and shows a toast.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

public abstract class WirelessPolicy
  implements FeaturePolicy
{
  /**
   * The handler acts on these two codes and no others.
   */
  private static final int bluetoothConflictMessage = 0xdead0001;
  private static final int wifiConflictMessage = 0xdead0002;
  private final Context context;
  private final Logger logger;
  private final Handler handler;
  
  protected WirelessPolicy(Context context, Logger logger, Handler handler, final ThrottledToaster toaster)
  {
    Preconditions2.checkNotNull(context, "context parameter can't be null.");
    Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
    
    this.context = context;
    this.logger = logger;
    
    // The conflict is re-checked when the message runs: only a radio that is still on with the
    // policy disabled is switched off, and the toast appears only if that succeeds. Both codes are
    // reported as handled either way.
    this.handler = new Handler(handler.getLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        if ((msg.what != 0xdead0001) && (msg.what != 0xdead0002)) {
          return false;
        }
        if ((isRadioOn()) && (!isPolicyEnabled()) && 
          (applyRadioState(false, getSettings()))) {
          logger.infoFormat("[%s] [handleMessage] - Policy conflict detected and re-enforced \n{%s}", new Object[] {getClass(), getSettings() });
          
          String notification = getContext().getString(msg.what == 0xdead0001 ? StringResourceIds.str_toast_disable_bt : StringResourceIds.str_toast_disable_wifi);
          toaster.show(notification);
        }
        return true;
      }
    });
  }
  
  protected Logger getLogger() {
    return logger;
  }
  
  protected Context getContext() {
    return context;
  }
  
  @Override
  public PolicyParam getPolicyParam()
  {
    return getSettings().getType();
  }
  
  @Override
  public void setFeatureEnabled(boolean enabled) throws FeatureException
  {
    // An unsupported adapter is refused before any flag changes.
    if (!isSupportedAdapter()) {
      throw new FeatureException("Invalid Wi-Fi adapter");
    }
    if (!setWirelessEnabledState(enabled, getSettings())) {
      throw new FeatureException("Unable to change radio state");
    }
  }
  
  @Override
  public boolean isPolicyEnabled()
  {
    return getSettings().isSettingsEnabledFlag();
  }
  
  @Override
  public boolean isEnabledPhysical()
  {
    return isRadioOn();
  }
  
  @Override
  public void enforceEnabled()
  {
    getSettings().setSettingsEnabledFlag(true);
    getSettings().setEnabledFlag(isEnabledPhysical());
  }
  







  /**
   * Runs under the record's lock. If isSameState holds for the request and the radio, only the
   * enabled flag is synced. Otherwise the API-context flag is set so that enforceRadioOnConflict
   * does not count the change as a conflict, and setRadioEnabled is called.
   */
  private boolean applyRadioState(boolean enabled, PolicyParamInfo settings)
  {
    boolean result = true;
    
    synchronized (settings.getLock()) {
      if (BooleanEquality.isSameState(enabled, isRadioOn())) {
        if (enabled != settings.isEnabledFlag()) {
          settings.setEnabledFlag(enabled);
        }
        
        if ((!enabled) && (settings.isNeverDisabled())) {
          settings.setNeverDisabled(true);
        }
      } else {
        settings.setApiContextFlag(true);
        if ((!enabled) && (settings.isNeverDisabled())) {
          settings.setNeverDisabled(true);
        }
        try {
          result = setRadioEnabled(enabled);
        } catch (SecurityException e) {
          logger.errorFormat("[%s] [enableWirelessRadio] - err, e=%s", new Object[] {getClass(), e.getMessage() });
          if ((enabled) && (isRadioOn())) {
            result = true;
          } else if ((!enabled) && (!isRadioOn())) {
            result = true;
          } else {
            result = false;
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Starts by syncing the enabled flag to the radio. On a disable with a re-enable pending, that
   * mark is replaced by the current radio state.
   */
  private boolean setWirelessEnabledState(boolean enabled, PolicyParamInfo settings)
  {
    boolean success = true;
    boolean enabledPhysical = isRadioOn();
    if (settings.isEnabledFlag() != enabledPhysical) {
      settings.setEnabledFlag(enabledPhysical);
    }
    
    if ((!enabled) && (settings.isShouldReEnablePhysical())) {
      settings.setShouldReEnablePhysical(enabledPhysical);
    }
    
    logger.debugFormat("[%s][setWirelessEnabledState] - enabled=%s, enabledPhysical=%s {%s}", new Object[] {
      getClass().getSimpleName(), Boolean.valueOf(enabled), Boolean.valueOf(enabledPhysical), settings });
    // When the policy flag already matches, a disable with the radio on marks the radio for
    // re-enabling and turns it off, and a disable with the radio off clears never-disabled.
    if (BooleanEquality.isSameState(enabled, isPolicyEnabled())) {
      if ((!enabled) && (enabledPhysical)) {
        settings.setShouldReEnablePhysical(true);
        success = applyRadioState(false, settings);
      } else if ((!enabled) && (settings.isNeverDisabled())) {
        settings.setNeverDisabled(false);
      }
    } else {
      // A changed policy flag is stored first. For example, with the policy off, the radio off and
      // a re-enable pending, an enable request clears the mark and applyRadioState(true) turns the
      // radio back on. Enabling a radio that was never marked leaves it off.
      settings.setSettingsEnabledFlag(enabled);
      if ((!enabled) && (settings.isNeverDisabled())) {
        settings.setNeverDisabled(false);
      }
      if ((!enabled) && (enabledPhysical)) {
        settings.setShouldReEnablePhysical(true);
        success = applyRadioState(false, settings);
      } else if ((enabled) && (!enabledPhysical) && 
        (settings.isShouldReEnablePhysical())) {
        settings.setShouldReEnablePhysical(false);
        success = applyRadioState(true, settings);
      }
    }
    return success;
  }
  
  /**
   * Skipped only when the policy is enabled and never-disabled. A conflict needs the radio on, the
   * policy disabled and no pending API change. The API flag is then cleared and the enabled flag
   * synced. The Bluetooth type posts the Bluetooth code and any other type the Wi-Fi code, with
   * the context as obj. It always returns true.
   */
  protected boolean enforceRadioOnConflict(Context context, PolicyParamInfo settings)
  {
    if ((!settings.isSettingsEnabledFlag()) || (!settings.isNeverDisabled())) {
      boolean conflictDetected = (isRadioOn()) && (!settings.isSettingsEnabledFlag()) && (!settings.isApiContextFlag());
      settings.setApiContextFlag(false);
      settings.setEnabledFlag(isRadioOn());
      if (conflictDetected) {
        if (settings.getType() == PolicyParam.POLICY_PARAM_BLUETOOTH) {
          sendMessage(0xdead0001, context);
        } else {
          sendMessage(0xdead0002, context);
        }
      }
    }
    return true;
  }
  
  private void sendMessage(int what, @Nullable Object obj) {
    if (handler != null) {
      Message msg = new Message();
      msg.obj = obj;
      msg.what = what;
      handler.sendMessage(msg);
    }
  }
  
  protected abstract boolean isRadioOn();
  
  protected abstract boolean isSupportedAdapter();
  
  protected abstract boolean setRadioEnabled(boolean paramBoolean);
  
  protected abstract PolicyParamInfo getSettings();
}
