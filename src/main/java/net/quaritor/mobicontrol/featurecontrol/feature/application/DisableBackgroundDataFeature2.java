/*
 * Enforces the platform's background-data restriction through the network policy service while the
 * DisableBackgroundData feature is on. Turning the feature on applies the restriction at once
 * through handleBackgroundRestriction. It then attaches three listeners that each call
 * checkPolicyConflict: a broadcast receiver, a content observer on the secure and system settings,
 * and a timer. Every path only sets the restriction when it finds it off while mobile data is
 * enabled and a mobile data limit exists. The policy service handle is looked up on the injected
 * Handler after construction, so it stays null until that posted task runs.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import net.quaritor.mobicontrol.featurecontrol.HiddenApi;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkTemplate;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.ReceiverRegistrar;
import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

@Settings2(values = { @Setting(name = "android.permission.MANAGE_NETWORK_POLICY", type = INetworkPolicyManager.class),
        @Setting(name = "android.permission.CHANGE_BACKGROUND_DATA_SETTING", type = INetworkPolicyManager.class),
        @Setting(name = "android.permission.READ_NETWORK_USAGE_HISTORY", type = INetworkPolicyManager.class),
        @Setting(name = "android.permission.MODIFY_NETWORK_ACCOUNTING", type = INetworkPolicyManager.class),
        @Setting(name = "android.permission.READ_PHONE_STATE", type = TelephonyManager.class) })
public class DisableBackgroundDataFeature2 extends BaseFeature {

    private static final String TAG = "Enterprise40DisableBackgroundDataFeature";

    // True while the receiver, observer and timer are attached. It makes addListeners and
    // removeListeners idempotent, so repeated enables or disables never attach twice or detach
    // what was never attached.
    private boolean registered;
    private boolean featureState;

    private final Context context;
    private final TelephonyManager telephonyManager;
    private final ConnectivityManager connectivityManager;
    private final ReceiverRegistrar receiverRegistry;
    private final ThrottledToaster notifier;

    private BackgroundDataObserver observer;

    // Package-visible so BackgroundDataObserver can test it for null. It is set only by the
    // runnable posted in the constructor.
    INetworkPolicyManager networkPolicyManager;

    // Schedule of the periodic check: the first run comes 2000 ms after listeners are attached,
    // then one every 6000 ms.
    private static final int INITIAL_DELAY_MS = 2000;
    private static final int PERIOD_MS = 6000;
    private static final String ALLOW_BACKGROUND_ACTION = "com.android.server.action.ACTION_ALLOW_BACKGROUND";

    private Timer timer;

    @Inject
    public DisableBackgroundDataFeature2(final Context aContext, final SettingsStorage aStorage, final ThrottledToaster toaster,
                                         final Handler handler, final Logger logger) {
        super(aStorage, createKey("DisableBackgroundData"), logger);
        context = aContext;
        notifier = toaster;
        connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        receiverRegistry = new ReceiverRegistrar(aContext);
        // Fetched on the handler's thread after construction. Until this runs, enabling the
        // feature throws in setFeatureState and checkPolicyConflict does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                networkPolicyManager = INetworkPolicyManager.Stub.asInterface(ServiceManager.getService(Context.NETWORK_POLICY_SERVICE));
            }
        });
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean getFeatureState() {
        return featureState;
    }

    @Override
    protected void setFeatureState(final boolean expectedEnabled) throws FeatureException {
        // Enabling needs the policy service. The telephony manager is required in either
        // direction, so even disabling throws without it.
        if ((expectedEnabled && networkPolicyManager == null) || (telephonyManager == null)) {
            getLogger().errorFormat("[%s][DFC] Restrict mobile data usage not supported on device.", TAG);
            throw new FeatureException("Mobile data usage not supported on device");
        }
        featureState = expectedEnabled;

        // Enforce once right away, with full logging, before the listeners take over the repeated
        // checks.
        if (expectedEnabled) {
            handleBackgroundRestriction(false);
        }
        if (getFeatureState()) {
            addListeners();
        } else {
            removeListeners();
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The receiver is registered for three actions, but only this one triggers a check.
            // The other two broadcasts are delivered and ignored.
            if (ALLOW_BACKGROUND_ACTION.equals(intent.getAction())) {
                checkPolicyConflict(false);
            }
        }
    };

    protected void registerActions(@NotNull final String... actions) {
        receiverRegistry.register(receiver, actions);
    }

    protected void unregisterActions() {
        receiverRegistry.unregister();
    }

    private void removeListeners() {
        if (registered) {
            unregisterActions();
            context.getContentResolver().unregisterContentObserver(observer);
            // Nulled after cancelling, because a cancelled Timer cannot be scheduled again.
            // addListeners then starts a new one.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            getLogger().info("[%s][DFC] **** Removed registered listeners ..", TAG);
            registered = false;
        }
    }

    private void addListeners() {
        if (!registered) {
            registerActions(ALLOW_BACKGROUND_ACTION, ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED,
                    ConnectivityManager.CONNECTIVITY_ACTION);

            observer = new BackgroundDataObserver(this);
            ContentResolver contentResolver = context.getContentResolver();
            // With descendant notification on, a change anywhere under the secure or system
            // settings reaches the observer, which runs checkPolicyConflict(false).
            contentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, observer);
            contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer);
            // Cancels any timer still held before replacing it, so at most one periodic check runs
            // per instance.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Passing true keeps the ticks quiet: handleBackgroundRestriction then skips
                    // its debug line and its warning, which would otherwise repeat every 6000 ms.
                    checkPolicyConflict(true);
                }
            }, INITIAL_DELAY_MS, PERIOD_MS);
            getLogger().info("[%s][DFC] **** Registered listeners ..", TAG);
            registered = true;
        }
    }

    @Override
    public void rollback() throws FeatureException {
        unregisterActions();
        super.rollback();
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(StringResourceIds.str_toast_disable_background_data);
    }

    // Synchronized because the timer thread, observer callbacks, the receiver and setFeatureState
    // can all reach it. It only ever sets the restriction to true and never clears it. A
    // RemoteException is logged and rethrown as FeatureException.
    private synchronized void handleBackgroundRestriction(final boolean aFromTimer) throws FeatureException {
        Preconditions2.checkNotNull(connectivityManager, "connectivityManager parameter can't be null.");
        if (!aFromTimer) {
            getLogger().debugFormat("[%s][DFC][handleBackgroundRestriction] dataEnabled=%s, isMobileUsageLimitSetup=%s", TAG,
                    connectivityManager.getMobileDataEnabled(), isLimitConfigured());
        }
        // Example: mobile data on, a policy on the 4g template with limitBytes 5000000, and
        // restrictBackground false give a toast and restriction true. With mobile data off,
        // nothing changes and only a warning is logged.
        if (connectivityManager.getMobileDataEnabled() && isLimitConfigured()) {
            try {
                getLogger().debugFormat("[%s][DFC] restrictBackground=%s", TAG, networkPolicyManager.getRestrictBackground());
                if (!networkPolicyManager.getRestrictBackground()) {
                    notifier.show(getToastMessage());
                    getLogger().warning("[%s][DFC] Policy conflict detected, enforcing server policy ..", TAG);
                    networkPolicyManager.setRestrictBackground(true);
                }
            } catch (RemoteException e) {
                getLogger().errorFormat("[%s][DFC] Failed restricting background data, err=%s", TAG, e);
                throw new FeatureException(e);
            }
        } else {
            if (!aFromTimer) {
                getLogger().warning("[%s][DFC] --> Restricting mobile background usage possible only when both mobile data "
                        + "and limits are enabled!", TAG);
            }
        }
    }

    private boolean isLimitConfigured() {
        boolean limited = false;
        // A null or empty subscriber ID skips the per-SIM templates and leaves limited false, so
        // the general scan below decides alone.
        String subscriberId = telephonyManager.getSubscriberId();
        if (!TextUtils.isEmpty(subscriberId)) {
            try {
                // A limit on either template is enough. If a factory is absent, buildTemplate
                // returns null, findPolicy then matches nothing, and that template counts as
                // unlimited.
                limited = isLimitedTemplate(buildTemplate("buildTemplateMobile4g", subscriberId))
                        || isLimitedTemplate(buildTemplate("buildTemplateMobile3gLower", subscriberId));
            } catch (RemoteException e) {
                getLogger().errorFormat("[%s][DFC] Failed[1] checking limited policy, err=%s", TAG, e);
            }
        }
        // When no per-SIM limit is found, the result falls back to hasLimitedPolicy, which accepts
        // a limit on any policy whose match rule is 1 to 3.
        return !limited ? hasLimitedPolicy() : limited;
    }

    private boolean hasLimitedPolicy() {
        try {
            // Queried on every call rather than cached, so each check sees the limits as they are
            // now.
            NetworkPolicy[] policies = networkPolicyManager.getNetworkPolicies(context.getPackageName());
            if (policies != null) {
                for (NetworkPolicy policy : policies) {
                    // match rules 1 to 3 are the mobile templates
                    if (policy.template.getMatchRule() > 0
                            && policy.template.getMatchRule() <= 3
                            && policy.limitBytes != -1) {
                        return true;
                    }
                }
            }
        } catch (RemoteException e) {
            getLogger().errorFormat("[%s][DFC] Failed[2] checking limited policy, err=%s", TAG, e);
        }
        return false;
    }

    void checkPolicyConflict(final boolean aFromTimer) {
        // Pre-checks the restriction, so the mobile-data and limit lookups are skipped while it is
        // already on. Any exception, including a FeatureException from enforcement, is logged and
        // swallowed. The observer, the receiver and the TimerTask therefore never see a failure,
        // and the timer is not cancelled by an escaping exception.
        if (getFeatureState() && (networkPolicyManager != null)) {
            try {
                if (!networkPolicyManager.getRestrictBackground()) {
                    handleBackgroundRestriction(aFromTimer);
                }
            } catch (Exception e) {
                getLogger().errorFormat("[%s][checkPolicyConflict] Error encountered, err=%s", TAG, e);
            }
        }
    }

    private boolean isLimitedTemplate(final NetworkTemplate aTemplate) throws RemoteException {
        NetworkPolicy policy = findPolicy(aTemplate);
        // Any limitBytes other than -1 counts as a configured limit. A missing policy counts as no
        // limit.
        return (policy != null) && (policy.limitBytes != -1);
    }

    private NetworkPolicy findPolicy(final NetworkTemplate aTemplate) throws RemoteException {
        NetworkPolicy[] policies = networkPolicyManager.getNetworkPolicies(context.getPackageName());
        // The first policy whose template equals the given one wins. A null or empty array gives
        // null.
        if ((policies != null) && (policies.length > 0)) {
            for (NetworkPolicy policy : policies) {
                if (policy.template.equals(aTemplate)) {
                    return policy;
                }
            }
        }
        return null;
    }

    /**
     * Builds a per-SIM template with the platform's factory; null where the platform has none.
     */
    private static NetworkTemplate buildTemplate(final String factoryName, final String subscriberId) {
        return (NetworkTemplate) HiddenApi.callStaticIfPresent("android.net.NetworkTemplate", factoryName,
                new Class<?>[]{String.class}, subscriberId);
    }
}
