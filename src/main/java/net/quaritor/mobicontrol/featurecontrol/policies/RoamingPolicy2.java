/*
 * Keeps a roaming restriction, on auto-sync or on mobile data, in line with a user preference that
 * subclasses read and write. setFeatureEnabled runs updateRoamingPolicy under the settings lock.
 * That method records the policy flag and whether the preference should later be turned back on,
 * and switches the preference off when needed. Data connection changes reported by
 * RoamingPhoneStateListener call handleStatusNotification, which hands the roaming state to the
 * subclass. Conflict and roaming-check messages pass through RoamingHandler to
 * handleMessageConflict and checkNonRoaming, which re-disable or restore the preference.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Setting(name="android.permission.READ_PHONE_STATE", type=android.telephony.TelephonyManager.class)
public abstract class RoamingPolicy2
  implements FeaturePolicy
{
  /**
   * Codes handled by RoamingHandler; handleMessageConflict compares against
   * roamingDataToastMessage to pick the toast text.
   */
  protected static final int syncConflictMessage = 0xdead0001;
  protected static final int dataConflictMessage = 0xdead0002;
  protected static final int roamingCheckMessage = 0xdead0003;
  protected static final int roamingDataToastMessage = 0xdead0004;
  protected static final boolean defaultEnabled = true;
  private final Context context;
  /**
   * Package-private so that RoamingHandler and RoamingPhoneStateListener can log through it
   * directly.
   */
  final Logger logger;
  final TelephonyManager telephonyManager;
  private final ConnectivityManager connectivityManager;
  private final Handler handler;
  
  protected RoamingPolicy2(@NotNull Context context, @NotNull Logger logger, @NotNull Handler backgroundHandler, @NotNull ThrottledToaster toaster)
  {
    this.logger = logger;
    this.context = context;
    // Looked up by the string names of the connectivity and telephony services; either may be
    // null, and the readers below check for that.
    connectivityManager = ((ConnectivityManager)context.getSystemService("connectivity"));
    telephonyManager = ((TelephonyManager)context.getSystemService("phone"));
    // The handler shares the background looper, so messages are handled on the thread that also
    // registers the phone listener.
    handler = new RoamingHandler(this, backgroundHandler.getLooper(), toaster);
    registerPhoneListener(backgroundHandler);
  }
  
  private void registerPhoneListener(Handler backgroundHandler) {
    // Posted instead of called directly so that the listener is created and registered on the
    // background handler's thread; a null TelephonyManager skips registration silently.
    backgroundHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (telephonyManager != null) {
          // 192 = data connection state and data activity events
          telephonyManager.listen(new RoamingPhoneStateListener(RoamingPolicy2.this), 192);
        }
      }
    });
  }
  
  protected Context getContext() {
    return context;
  }
  
  protected Logger getLogger() {
    return logger;
  }
  
  @Override
  public void setFeatureEnabled(boolean enabled) throws FeatureException
  {
    Context context = getContext();
    // The preference read here is passed on as the physical state; a false result from
    // updateRoamingPolicy becomes a FeatureException.
    boolean enabledPhysical = readEnabledPreference(context);
    PolicyParamInfo settings = getRoamingSettings();
    if (!updateRoamingPolicy(enabled, enabledPhysical, settings)) {
      throw new FeatureException("Unable to set/alter roaming preferences & settings");
    }
  }
  
  @Override
  public boolean isPolicyEnabled()
  {
    return getRoamingSettings().isSettingsEnabledFlag();
  }
  
  @Override
  public boolean isEnabledPhysical() {
    // The physical state is the stored preference, not a live radio reading.
    return readEnabledPreference(context);
  }
  
  @Override
  public void enforceEnabled() {
    // Forces the policy flag on and records the preference as found, without writing it.
    getRoamingSettings().setSettingsEnabledFlag(true);
    getRoamingSettings().setEnabledFlag(readEnabledPreference(context));
  }
  
  @Override
  public PolicyParam getPolicyParam() {
    return getRoamingSettings().getType();
  }
  
  protected boolean isRoaming() {
    boolean isRoaming = false;
    if (connectivityManager != null) {
      // Stays false when there is no connectivity service or no network info.
      NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
      if ((null != networkInfo) && (networkInfo.isRoaming())) {
        isRoaming = true;
      }
    }
    
    return isRoaming;
  }
  
  protected boolean isMobileDataActive() {
    boolean isMobileDataActive = false;
    if (telephonyManager != null) {
      // 2 is the value describeDataState labels DATA_CONNECTED, so a connecting or suspended state
      // counts as inactive.
      isMobileDataActive = telephonyManager
        .getDataState() == 2;
    } else {
      logger.warningFormat("[%s] [isMobileDataActive] - telephonyManager is null", new Object[] {getClass() });
      isMobileDataActive = false;
    }
    return isMobileDataActive;
  }
  























  /**
   * A state that already matches counts as success with no call made. Otherwise it reaches the
   * hidden ITelephony object through reflection on TelephonyManager.getITelephony, invokes its
   * enable or disable method and returns that call's Boolean. Reflection failures and a null
   * ITelephony yield false. Other runtime errors, such as a non-Boolean return, propagate to the
   * caller.
   */
  protected boolean setMobileDataEnabled(boolean enabled)
  {
    boolean isMobileDataEstablishedSuccessfully = false;
    if (telephonyManager == null) {
      logger.errorFormat("[%s] [enableDataConnectivity] - telephonyManager is null", new Object[] {getClass() });
    } else if (BooleanEquality.isSameState(enabled, isMobileDataActive())) {
      logger.infoFormat("[%s] [enableDataConnectivity] - Mobile data already in sync'ed!", new Object[] {getClass() });
      isMobileDataEstablishedSuccessfully = true;
    } else {
      try { Class telephonyManagerClz = Class.forName("android.telephony.TelephonyManager");Method getTelephonyMethod = telephonyManagerClz.getDeclaredMethod("getITelephony", new Class[0]);
        getTelephonyMethod.setAccessible(true);
        Object iTelephony = getTelephonyMethod.invoke(telephonyManager, new Object[0]);
        if (iTelephony != null) {
          Class iTelephonyClz = Class.forName(iTelephony.getClass().getName());
          if (enabled) {
            Method enableDataConnectivityClz = iTelephonyClz.getDeclaredMethod("enableDataConnectivity", new Class[0]);
            enableDataConnectivityClz.setAccessible(true);
            isMobileDataEstablishedSuccessfully = ((Boolean)enableDataConnectivityClz.invoke(iTelephony, new Object[0])).booleanValue();
            logger.debug("enableDataConnectivity() - invoked ITelephony.enableDataConnectivity(), status=" + isMobileDataEstablishedSuccessfully);
          } else
          {
            Method disableDataConnectivityClz = iTelephonyClz.getDeclaredMethod("disableDataConnectivity", new Class[0]);
            disableDataConnectivityClz.setAccessible(true);
            isMobileDataEstablishedSuccessfully = ((Boolean)disableDataConnectivityClz.invoke(iTelephony, new Object[0])).booleanValue();
            logger.debug("enableDataConnectivity() - invoked ITelephony.disableDataConnectivity(), status=" + isMobileDataEstablishedSuccessfully);
          }
        } } catch (ClassNotFoundException e) { logDataConnectivityError(e);
      } catch (NoSuchMethodException e) {
        logDataConnectivityError(e);
      } catch (InvocationTargetException e) {
        logDataConnectivityError(e);
      } catch (IllegalAccessException e) {
        logDataConnectivityError(e);
      }
    }
    return isMobileDataEstablishedSuccessfully;
  }
  
  private void logDataConnectivityError(Exception ex) {
    logger.errorFormat("[%s] [enableDataConnectivity] - err, e=%s", new Object[] {getClass(), ex
      .getMessage() });
  }
  
  /**
   * Turns a data state into a log label; an unknown value keeps its raw number in the text.
   */
  static String describeDataState(int state)
  {
    String str;
    switch (state) {
    case 0:
      str = "DATA_DISCONNECTED";
      break;
    case 1:
      str = "DATA_CONNECTING";
      break;
    case 2:
      str = "DATA_CONNECTED";
      break;
    case 3:
      str = "DATA_SUSPENDED";
      break;
    default:
      str = "UNKNOWN_DATA_STATE (int value)=" + state;
    }
    
    return str;
  }
  
  /**
   * Returns false only for a null record or a type other than the two roaming types; every other
   * path returns true, so callers cannot tell whether a preference write happened.
   */
  protected boolean updateRoamingPolicy(boolean enabled, boolean enabledPhysical, PolicyParamInfo settings) {
    boolean success = true;
    if ((settings == null) || (
      (settings.getType() != PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC) && 
      (settings.getType() != PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA))) { return false;
    }
    // Before deciding, the following happen under the record's lock. On a disable, a pending
    // re-enable is replaced by the current physical state. The enabled flag is synced to the
    // physical state, and a disable clears never-disabled.
    synchronized (settings.getLock())
    {
      if ((!enabled) && (settings.isShouldReEnablePhysical())) {
        settings.setShouldReEnablePhysical(enabledPhysical);
      }
      
      if (settings.isEnabledFlag() != enabledPhysical) {
        settings.setEnabledFlag(enabledPhysical);
      }
      
      if ((!enabled) && (settings.isNeverDisabled())) {
        settings.setNeverDisabled(false);
      }
      
      logger.debugFormat("[%s] [updateRoamingPolicy] - enabled=%s, enabledPhysical=%s {%s}", new Object[] {

        getClass().getSimpleName(), Boolean.valueOf(enabled), Boolean.valueOf(enabledPhysical), settings });
      
      logger.infoFormat("\t[updateRoamingPolicy] - isRoaming=%s, isMobileDataActive=%s", new Object[] {Boolean.valueOf(isRoaming()), Boolean.valueOf(isMobileDataActive()) });
      
      // If the policy flag already matches, only a disable with the preference still on acts: it
      // marks the preference for re-enabling and switches it off.
      if (BooleanEquality.isSameState(enabled, isPolicyEnabled()))
      {
        if ((enabledPhysical) && (!enabled)) {
          settings.setShouldReEnablePhysical(true);
          handlePolicyDisabled(settings);
        }
      } else {
        // A change of policy flag is marked as coming from the API and stored. For example, a
        // disable while the preference is on and not roaming sets shouldReEnable false and leaves
        // the preference on; while roaming it sets shouldReEnable true and switches the preference
        // off. An enable with the preference off and a re-enable pending clears the mark and
        // writes the preference back on.
        settings.setApiContextFlag(true);
        settings.setSettingsEnabledFlag(enabled);
        
        if ((!enabled) && (enabledPhysical)) {
          settings.setShouldReEnablePhysical(isRoaming());
          
          if (isRoaming()) {
            handlePolicyDisabled(settings);
          }
          
        }
        else if ((enabled) && (!enabledPhysical) && (settings
          .isShouldReEnablePhysical())) {
          settings.setShouldReEnablePhysical(false);
          handlePolicyEnabled();
        }
      }
      
      return success;
    }
  }
  











































































  /**
   * Writes the preference only when it is currently off.
   */
  private void handlePolicyEnabled()
  {
    if (!readEnabledPreference(context)) {
      writeEnabledPreference(context, true);
      logger.infoFormat("[%s] [handlePolicyEnabled] - enabled preference!", new Object[] {getClass() });
    }
  }
  
  /**
   * Switches the preference off if it is on. In that case, when the policy is disabled and no
   * re-enable is pending, a re-enable is recorded so that checkNonRoaming can restore it. For the
   * mobile-data type with data connected, it also tries to drop the connection, and any exception
   * there is logged and swallowed.
   */
  private void handlePolicyDisabled(PolicyParamInfo settings) {
    if (readEnabledPreference(context)) {
      writeEnabledPreference(context, false);
      logger.infoFormat("[%s] [handlePolicyDisabled] - disabled preference!", new Object[] {getClass() });
      
      if ((!settings.isSettingsEnabledFlag()) && (!settings.isShouldReEnablePhysical())) {
        settings.setShouldReEnablePhysical(true);
      }
    }
    
    if ((settings.getType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA) && 
      (isMobileDataActive())) {
      try {
        setMobileDataEnabled(false);
      } catch (Exception ex) {
        logger.infoFormat("***** Failed disabling mobile data connectivity, err=%s ********", new Object[] {ex });
      }
    }
  }
  
  /**
   * Synchronized on the policy instance so that listener callbacks do not interleave. A null
   * record, another type, and a policy that is both enabled and never disabled are ignored.
   * Otherwise applyRoamingState acts on the roaming flag, and then the API-context flag set by
   * updateRoamingPolicy is cleared.
   */
  protected synchronized void handleStatusNotification(boolean isRoaming, PolicyParamInfo settings) {
    if ((settings == null) || (
      (settings.getType() != PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC) && 
      (settings.getType() != PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA)) || (
      (settings.isNeverDisabled()) && (settings.isSettingsEnabledFlag()))) { return;
    }
    String policyType = settings.getType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC ? "SYNC" : "3G/DATA";
    logger.debugFormat("[%s] [onHandleStatusNotification] - type=%s, isRoaming=%s {%s}", new Object[] {
      getClass(), policyType, Boolean.valueOf(isRoaming), settings });
    
    applyRoamingState(context, isRoaming, settings);
    settings.setApiContextFlag(false);
  }
  
  /**
   * handler is always assigned in the constructor, so no null check is made; obj travels unchanged
   * with the message.
   */
  protected void sendMessage(int what, @Nullable Object obj) {
    Message msg = new Message();
    msg.obj = obj;
    msg.what = what;
    handler.sendMessage(msg);
  }
  
  /**
   * Re-applies a disable using the current preference. Since updateRoamingPolicy returns true for
   * both roaming types, a toast is shown whenever the record has one of them. The data text is
   * picked when what equals roamingDataToastMessage, and the sync text otherwise.
   * resetRoamingState runs in every case.
   */
  void handleMessageConflict(Message msg, ThrottledToaster toaster) {
    if (updateRoamingPolicy(false, readEnabledPreference(context), getRoamingSettings())) {
      logger.info("Roaming policy conflict detected and re-enforced");
      String notification = context.getString(msg.what == 0xdead0004 ? StringResourceIds.str_toast_disable_roaming_data : StringResourceIds.str_toast_disable_roaming_sync);
      toaster.show(notification);
    }
    resetRoamingState();
  }
  
  /**
   * Acts only while not roaming and with the policy disabled. A pending re-enable is cleared
   * before the preference is written back on, and only if the preference is still off.
   */
  final void checkNonRoaming() {
    if ((!isRoaming()) && (!getRoamingSettings().isSettingsEnabledFlag())) {
      logger.debug("Mobile roaming not active!");
      if ((getRoamingSettings().isShouldReEnablePhysical()) && (!readEnabledPreference(context))) {
        getRoamingSettings().setShouldReEnablePhysical(false);
        writeEnabledPreference(context, true);
        logger.info("Auto sync disabled lifted while non-roaming");
      }
    }
  }
  
  /**
   * Subclasses store the preference, apply the roaming state, supply the settings record and
   * define what resetting the roaming state means.
   */
  public abstract void writeEnabledPreference(Context paramContext, boolean paramBoolean);
  
  public abstract boolean readEnabledPreference(Context paramContext);
  
  protected abstract void applyRoamingState(Context paramContext, boolean paramBoolean, PolicyParamInfo paramPolicyParamInfo);
  
  protected abstract PolicyParamInfo getRoamingSettings();
  
  protected abstract void resetRoamingState();
}
