/*
 * Data-roaming variant of RoamingPolicy2 that reads and writes the secure DATA_ROAMING setting and
 * watches it with a RoamingDataObserver, so each outside change runs handleStatusNotification.
 * While roaming, applyRoamingState posts a message through sendMessage when data roaming is
 * allowed or mobile data is active, and it posts a different one when not roaming.
 * resetRoamingState switches mobile data off when the policy forbids it during roaming.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Setting(name = Manifest.permission.WRITE_SECURE_SETTINGS, type = Settings.Secure.class)
public class RoamingDataPolicy extends RoamingPolicy2 {
    
	final PolicyParamInfo paramInfo = new PolicyParamInfo(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA);

	private static final String TAG = "EnterpriseMdmRoamingDataPolicy";
	
	@Inject
	public RoamingDataPolicy(@NotNull Context context, @NotNull Logger log,
			@NotNull Handler handler, @NotNull ThrottledToaster toaster)
	{
		super(context, log, handler, toaster);
        // Registered for this exact setting URI only, without descendants.
        this.observer = new RoamingDataObserver(this, handler);
		// Watch the data roaming setting:
        context.getContentResolver().registerContentObserver(Settings.Secure
        		.getUriFor(Settings.Secure.DATA_ROAMING),
        		false,
        		this.observer);
	}
	
    private final ContentObserver observer;

	@Override
	protected PolicyParamInfo getRoamingSettings() {
		return paramInfo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean readEnabledPreference(Context context)
	{
		try
		{
			final int state = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.DATA_ROAMING);
			// Any positive value counts as enabled; a missing setting is logged and read as
			// disabled.
			return state > 0;
		}
		catch (Settings.SettingNotFoundException exception)
		{
			getLogger().errorFormat("[%s] [isMobileRoamingDataPreferenceEnabled] - err, e=%s",
					TAG, exception.getMessage());
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void writeEnabledPreference(Context context, boolean enabled)
	{
		// Stored as 1 or 0; writing a secure setting needs the permission declared on the class.
		Settings.Secure.putInt(context.getContentResolver(),
				Settings.Secure.DATA_ROAMING, enabled ? 1 : 0);
		getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
	}

	@Override
	protected void applyRoamingState(Context context, boolean roaming, PolicyParamInfo paramInfo)
	{
		// Acts only when the policy is not enabled, that is, when roaming data is restricted.
		if (paramInfo == null || isPolicyEnabled()) return;
		getLogger().debugFormat("[%s] [onHandleRoamingPolicyUpdate] - checking for policy conflict and deviations", TAG);
		if (roaming)
		{
			getLogger().infoFormat("[%s] [onHandleRoamingPolicyUpdate] - isMobileDataActive=%s",
					TAG, String.valueOf(isMobileDataActive()));
			// A message is posted when roaming data is switched on or mobile data is currently
			// active.
			if (readEnabledPreference(context) || isMobileDataActive())
			{
				sendMessage(-559087614, context);
			}
		} else {
			sendMessage(-559087613, context);
		}		
	}
	
	@Override
	protected void resetRoamingState()
	{
		// Turn mobile data off while roaming unless the policy allows it:
		if (paramInfo.isSettingsEnabledFlag()
				|| !isRoaming())
		{
			return;
		}

		// Failures are logged and swallowed so the reset does not throw.
		try
		{
			if (isMobileDataActive())
			{
				setMobileDataEnabled(false);
			}
		}
		catch (Exception exception)
		{
			getLogger().errorFormat("[%s] [cancelRelatedPendingOperations] - err, e=%s", getClass(),
					exception.getMessage());
		}
	}

}
