/*
 * Auto-sync variant of RoamingPolicy2 in which the roaming-controlled preference is the master
 * automatic sync flag. A RoamingSyncStatusObserver, registered for changes to sync settings and to
 * active syncs, feeds handleStatusNotification. While roaming, applyRoamingState posts a message
 * through sendMessage when sync is on or running, and it posts a different one when not roaming.
 * resetRoamingState cancels the sync currently in progress.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Setting(name = Manifest.permission.READ_SYNC_SETTINGS, type = ContentResolver.class)
public class RoamingSyncPolicy extends RoamingPolicy2 {
    
	private static final String TAG = "EnterpriseMdmRoamingSyncPolicy";
    final PolicyParamInfo paramInfo = new PolicyParamInfo(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);

    @Inject
    public RoamingSyncPolicy(@NotNull Context context, @NotNull Logger log, @NotNull Handler handler, @NotNull ThrottledToaster toaster) {
        super(context, log, handler, toaster);
        // The two observer types are OR-ed into one mask, so both setting changes and syncs
        // starting or stopping notify the listener.
        ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS|
        		ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, statusObserver);
    }
    
    /**
     * Field initializers run after super() and before the constructor body, so this is set before
     * the constructor registers it.
     */
    private final SyncStatusObserver statusObserver = new RoamingSyncStatusObserver(this);

    @Override
    protected PolicyParamInfo getRoamingSettings() {
        return paramInfo;
    }

	@Override
	public void writeEnabledPreference(Context context, boolean enabled) {
		ContentResolver.setMasterSyncAutomatically(enabled);
		getLogger().infoFormat("[%s] [setPreferenceEnabled] - enabled=%s", TAG, String.valueOf(enabled));
	}

	@Override
	public boolean readEnabledPreference(Context context) {
		return ContentResolver.getMasterSyncAutomatically();
	}

	@Override
	protected void resetRoamingState() {
		SyncInfo syncInfo = ContentResolver.getCurrentSync();
		// Only the single sync reported as current is cancelled; nothing happens when none is
		// running.
		if ( syncInfo != null ) {
			ContentResolver.cancelSync(syncInfo.account, syncInfo.authority);
		}
	}

	@Override
	protected void applyRoamingState(Context context, boolean roaming, PolicyParamInfo paramInfo) {
		// Returns early unless the policy is restricted.
		if (paramInfo == null || paramInfo.isSettingsEnabledFlag()) return;
		getLogger().debugFormat("[%s] [onHandleRoamingPolicyUpdate] - checking for policy conflict and deviations", TAG);
		if (roaming)
		{
			getLogger().infoFormat("[%s] [onHandleRoamingPolicyUpdate] - isMobileDataActive=%s",
					TAG, String.valueOf(isMobileDataActive()));
			SyncInfo info = ContentResolver.getCurrentSync();
			// Posts the message when master sync is on or a sync is in progress.
			if (readEnabledPreference(getContext()) || info != null)
			{
				sendMessage(-559087615, context);
			}
		} else {
			sendMessage(-559087613, context);
		}		
	}
}
