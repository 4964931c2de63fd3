/*
 * Controls whether activities that answer a market search link can be launched, by enabling or
 * disabling the packages that own them through the package manager. The physical state is measured
 * by resolving a fixed VIEW intent on a market: URI, and a non-empty result means enabled.
 * setFeatureEnabled and enableMarket compare the wanted state with that measurement, change
 * package states, then query again to judge success. paramInfo keeps the recorded flags and
 * supplies the lock. resolveInfos caches the last non-empty resolution so the packages stay
 * reachable after they are disabled.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AndroidMarketPolicy implements FeaturePolicy
{

	/**
	 * Tag written into most log lines of this class.
	 */
	private static final String TAG = "EnterpriseMdmMarketPolicy";

	private final PolicyParamInfo paramInfo = new PolicyParamInfo(PolicyParam.POLICY_PARAM_ANDROID_MARKET);

	private final Logger logger;
	private final PackageManager packageManager;
	
	/**
	 * Last non-empty result of queryMarketActivities; it is only ever assigned a non-empty list,
	 * so it is either null or non-empty. Disabled packages stop resolving, so re-enabling needs
	 * the names kept here.
	 */
	private List<ResolveInfo> resolveInfos;

	@Inject
	public AndroidMarketPolicy(@NotNull Context context, @NotNull Logger log)
	{
		Preconditions2.checkNotNull(context, "context parameter can't be null.");
		Preconditions2.checkNotNull(log, "log parameter can't be null.");
		this.logger = log;
		// The package manager is fetched once here and used for every query and state change.
		this.packageManager = context.getPackageManager();
	}

	@Override
	public PolicyParam getPolicyParam()
	{
		return paramInfo.getType();
	}

	@Legacy
	PolicyParamInfo getParamInfo()
	{
		return paramInfo;
	}

	@Override
	public void setFeatureEnabled(boolean desiredState) throws FeatureException
	{
		{
			boolean isEnabledPhysical = isEnabledPhysical();
			logger.debugFormat("[%s][setFeatureEnabled] - enabled=%s, enabledPhysical=%s {%s}", getClass()
					.getSimpleName(), desiredState, isEnabledPhysical, paramInfo);
			logger.debugFormat("[%s] [setFeatureEnabled] - isMarketEnabled=%s (current flag)", TAG, isEnabledPhysical());
			// The flag updates and the package change run under the lock of paramInfo, so
			// concurrent calls do not interleave.
			synchronized (paramInfo.getLock())
			{
				// Already in the wanted state: only the flags are recorded, and no package is
				// touched.
				if (BooleanEquality.isSameState(desiredState, isEnabledPhysical))
				{
					paramInfo.setSettingsEnabledFlag(desiredState);
					paramInfo.setEnabledFlag(desiredState);
					logger.debugFormat("[%s] [setFeatureEnabled] - NOP!", TAG);
					return;
				}
				// On failure the flags keep their old values and the caller gets a
				// FeatureException.
				if (enableMarket(desiredState))
				{
					paramInfo.setEnabledFlag(desiredState);
					paramInfo.setSettingsEnabledFlag(desiredState);
				}
				else
				{
					throw new FeatureException("Unable to change market application state");
				}
			}
		}

	}

	@Override
	public boolean isPolicyEnabled()
	{
		// Reports the recorded setting, not the measured state; isEnabledPhysical measures.
		return paramInfo.isSettingsEnabledFlag();
	}

	@Override
	public boolean isEnabledPhysical()
	{
		return hasMarketActivities();
	}

	@Override
	public void enforceEnabled()
	{
		// Best effort to update the resolve info list:
		List<ResolveInfo> resolved = queryMarketActivities();
		// An empty result is not stored, so a list cached before the market was disabled survives.
		if (resolved != null && !resolved.isEmpty())
		{
			resolveInfos = resolved;
			logger.infoFormat("[" + TAG + "] - resolveMarketInfoList=%s", resolveInfos);
		}
		// Enforcing marks the setting as enabled and records whatever state is measured now.
		paramInfo.setSettingsEnabledFlag(true);
		paramInfo.setEnabledFlag(isEnabledPhysical());
	}

	private List<ResolveInfo> queryMarketActivities()
	{

		// Any app that declares a VIEW handler for the market scheme resolves; the query text
		// itself is fixed.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo"));
		return packageManager.queryIntentActivities(intent, 0);
	}
	
	private boolean hasMarketActivities() {
		final List<ResolveInfo> list = queryMarketActivities();
		return list != null && !list.isEmpty();
	}

	@Legacy
	protected boolean enableMarket(boolean enable)
	{
	    boolean success = true;
		// Maps the flag to the component state constant passed to setApplicationEnabledSetting.
		final int desiredState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
		        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		logger.infoFormat("[%s] [enableAndroidMarket] - desiredState=%s", getClass(), enable ? "enabled"
				: "disabled");
		List<ResolveInfo> resolveMarketInfos = queryMarketActivities();
		// The cache is refreshed only when the current query finds something.
		if (resolveMarketInfos != null && !resolveMarketInfos.isEmpty())
		{
			if (resolveInfos == null || !resolveMarketInfos.equals(resolveInfos))
			{
				resolveInfos = resolveMarketInfos;
			}
		}
		logger.debugFormat("[enableAndroidMarket] - resolveMarketInfoList=%s", resolveInfos);

		// Three cases: a cached list targets its own packages; no cache while disabling means
		// nothing resolves, so success stays true; no cache while enabling falls back to the fixed
		// names.
		if (resolveInfos != null && !resolveInfos.isEmpty())
		{
			success = applyStateToResolvedPackages(desiredState);
		}
		else if (resolveInfos == null && desiredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
		{
			logger.warning("enableAndroidMarket() - market already in-accessible");
		}
		else
		{
			// When the market components cannot be resolved, fall back to
			// the well-known market package names:
			logger.warning("enableAndroidMarket() - attempting fall-back method ..");
			success = applyStateToDefaultMarkets(desiredState);
		}
		return success;
	}

	private boolean applyStateToDefaultMarkets(final int desiredState)
	{
		setPackageState(desiredState, "com.android.vending");
		setPackageState(desiredState, "google.android.finsky");
		// Success is measured again: enabling succeeds when at least one activity now resolves,
		// and disabling succeeds when none does (&& binds tighter than ||). For example, disabling
		// while one handler still resolves gives false.
		return desiredState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && hasMarketActivities() ||
		       desiredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && !hasMarketActivities();
	}

	private boolean applyStateToResolvedPackages(final int desiredState)
	{
		boolean success = false;
		Preconditions2.checkNotNull(resolveInfos, "Resolve info list cannot be null!");
		if (resolveInfos != null && !resolveInfos.isEmpty())
		{
			for (ResolveInfo resolveInfo : resolveInfos)
			{
				// Each cached entry's owning package is set, so a package that appears in two
				// entries is set twice.
				setPackageState(desiredState, resolveInfo.activityInfo.packageName);
			}
			success = desiredState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && hasMarketActivities() ||
			          desiredState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && !hasMarketActivities();
		}
		else
		{
			logger.warningFormat("[%s] [updateMarketPackageComponents] - failed, invalid market resolve list",
					getClass());
		}
		return success;
	}

	private void setPackageState(final int desiredState, String packageName)
	{
		// Null or empty names are skipped without logging.
		if (packageName != null && packageName.length() > 0)
		{
			logger.infoFormat("[%s] [updateApplicationState] - updating application pkg=%s", getClass(), packageName);
			try
			{
				this.packageManager.setApplicationEnabledSetting(packageName, desiredState, 0);
			}
			catch (Exception exception)
			{
				// Package manager errors are only logged; the caller learns the outcome from its
				// own query afterwards.
				logger.errorFormat("[%s] [updateApplicationState] - err, e=%s", getClass(), exception
						.getMessage());
			}
		}
	}
}
