/*
 * Routes feature on/off requests to a fixed list of policy objects and answers state queries from
 * them. The constructor fills the list with the injected policy and then five built-in ones, and
 * asks each to enforce its enabled state, so enforcement runs once per construction. Each setter
 * passes its PolicyParam to applyPolicy, which looks up the first policy reporting that parameter
 * and calls setFeatureEnabled on it. A parameter with no matching policy is logged and, on a
 * disable request, reported on the message bus. Each getter does the same lookup and reads
 * isPolicyEnabled, treating an unmatched feature as enabled.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.featurecontrol.policies.AndroidMarketPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.BluetoothPolicy2;
import net.quaritor.mobicontrol.featurecontrol.policies.FeaturePolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.PolicyParam;
import net.quaritor.mobicontrol.featurecontrol.policies.RoamingDataPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.RoamingSyncPolicy;
import net.quaritor.mobicontrol.featurecontrol.policies.WifiPolicy2;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link FeatureControl} interface. Coordinates all policies on usage of features on the device.
 */
public final class FeatureControlManager implements FeatureControl {
    // tag used in log messages
    private static final String TAG = "soti-feature-manager";

    /**
     * findPolicy searches this list in insertion order. If two policies report the same
     * PolicyParam, the earlier one handles every request for it, and the injected policy is always
     * first.
     */
    private final List<FeaturePolicy> policies = new ArrayList<FeaturePolicy>();

    private final Logger logger;
    private final Context context;
    private final MessageBus messageSender;

    /**
     * The Handler and ThrottledToaster are not kept as fields. They are passed only to the four
     * built-in policies that take them.
     */
    @Inject
    public FeatureControlManager(
            @NotNull final Context context,
            @NotNull final Logger logger,
            @NotNull final FeaturePolicy featurePolicy,
            @NotNull final Handler handler,
            @NotNull final MessageBus messageSender,
            @NotNull final ThrottledToaster toaster) {
        this.logger = logger;
        this.context = context;
        this.messageSender = messageSender;
        policies.add(featurePolicy);
        policies.add(new AndroidMarketPolicy(context, logger));
        policies.add(new BluetoothPolicy2(context, logger, handler, toaster));
        policies.add(new WifiPolicy2(context, logger, handler, toaster));
        policies.add(new RoamingDataPolicy(context, logger, handler, toaster));
        policies.add(new RoamingSyncPolicy(context, logger, handler, toaster));
        // Runs only after all six policies are in the list, in insertion order. If one
        // enforceEnabled throws an unchecked exception, construction stops and the later policies
        // are not enforced.
        for (FeaturePolicy policy : policies) {
            policy.enforceEnabled();
        }
    }

    /**
     * Linear scan comparing by reference, which matches enum constants exactly. Returns null when
     * no policy reports the parameter; applyPolicy and the getters treat that as an unsupported
     * feature.
     */
    public FeaturePolicy findPolicy(final PolicyParam policyParam) {
        for (FeaturePolicy policy : policies) {
            if (policy.getPolicyParam() == policyParam) {
                return policy;
            }
        }
        return null;
    }

    /**
     * Maps a parameter to a localized display name, used only in log lines and in the
     * unsupported-feature message. A constant without a case falls through to the unknown string,
     * and a null parameter throws NullPointerException at the switch.
     */
    private String getPolicyLabel(final PolicyParam policyParam) {
        switch (policyParam) {
            case POLICY_PARAM_CAMERA:
                return context.getString(StringResourceIds.device_control_camera);
            case POLICY_PARAM_ANDROID_MARKET:
                return context.getString(StringResourceIds.device_control_market);
            case POLICY_PARAM_MICROPHONE:
                return context.getString(StringResourceIds.device_control_microphone);
            case POLICY_PARAM_BLUETOOTH:
                return context.getString(StringResourceIds.device_control_bluetooth);
            case POLICY_PARAM_WIFI:
                return context.getString(StringResourceIds.device_control_wifi);
            case POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC:
                return context.getString(StringResourceIds.device_control_roaming_sync);
            case POLICY_PARAM_ROAMING_MOBILE_DATA:
                return context.getString(StringResourceIds.device_control_roaming_data);
            case POLICY_PARAM_ROAMING_MOBILE_PUSH:
                return context.getString(StringResourceIds.device_control_roaming_push);
        }
        return context.getString(StringResourceIds.unknown);
    }

    /**
     * Example: setCameraEnabled(false) with no camera policy in the list logs the error and posts
     * a FEATURE_NOT_SUPPORTED info message carrying the camera label. setCameraEnabled(true) in
     * the same case only logs. When a policy exists, any FeatureException from setFeatureEnabled
     * propagates to the caller.
     */
    private void applyPolicy(final boolean enabled, final PolicyParam policyParam) throws FeatureException {
        final FeaturePolicy policy = findPolicy(policyParam);
        if (policy == null) {
            logger.errorFormat("[%s] [%s] - feature not supported", "soti-feature-manager", getPolicyLabel(policyParam));
            if (!enabled) {
                messageSender.sendMessage(DsMessage.createInfoBusMessage(
                        context.getString(StringResourceIds.device_control_unsupported, getPolicyLabel(policyParam)),
                        EventType.FEATURE_NOT_SUPPORTED));
            }
        } else {
            logger.infoFormat("[%s] [%s] - enabled=%s", "soti-feature-manager", getPolicyLabel(policyParam), enabled);
            policy.setFeatureEnabled(enabled);
        }
    }

    /**
     * Each setter below only binds its PolicyParam; all the work happens in applyPolicy.
     */
    @Override
    public void setCameraEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_CAMERA);
    }

    @Override
    public void setWifiEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_WIFI);
    }

    @Override
    public void setBluetoothEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_BLUETOOTH);
    }

    @Override
    public void setRoamingDataEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA);
    }

    @Override
    public void setRoamingSyncEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);
    }

    @Override
    public void setMicrophoneEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_MICROPHONE);
    }

    @Override
    public void setRoamingPushEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_ROAMING_MOBILE_PUSH);
    }

    @Override
    public void setAndroidMarketEnabled(boolean enabled) throws FeatureException {
        applyPolicy(enabled, PolicyParam.POLICY_PARAM_ANDROID_MARKET);
    }

    /**
     * Reports enabled when no policy handles Wi-Fi, so an unsupported feature never reads as
     * blocked. The other seven getters below apply the same rule to their own parameter.
     */
    @Override
    public boolean isWifiEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_WIFI);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isBluetoothEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_BLUETOOTH);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isMicrophoneEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_MICROPHONE);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isCameraEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_CAMERA);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isRoamingDataEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isRoamingSyncEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isRoamingPushEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_ROAMING_MOBILE_PUSH);
        return policy == null ? true : policy.isPolicyEnabled();
    }

    @Override
    public boolean isAndroidMarketEnabled() {
        FeaturePolicy policy = findPolicy(PolicyParam.POLICY_PARAM_ANDROID_MARKET);
        return policy == null ? true : policy.isPolicyEnabled();
    }

}
