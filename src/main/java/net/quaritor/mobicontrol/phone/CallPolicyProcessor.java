/*
 * Applies the call-blocking policy and screens each call against it. doApply reads the policy from
 * CallPolicyStorage, refuses it when the device lacks telephony but the policy lists numbers, and
 * then publishes a fresh CallPolicyChecker. doWipe erases the stored section and resets to the
 * empty policy, which allows every call. The two call handlers return true when a call is judged
 * blocked and queue a notification on the Handler. Actually ending a call is a separate step
 * through cancelCall.
 */
package net.quaritor.mobicontrol.phone;

import android.os.Handler;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.processing.FeaturePolicy;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class CallPolicyProcessor extends FeaturePolicy {

    final CallPolicyStorage policyStorage;
    final CallPolicyNotifier notifier;

    private final CallPolicyManager callPolicyManager;
    private final Logger logger;
    private final Handler handler;

    /**
     * Volatile so that a checker replaced by doApply or doWipe is visible to call handlers on
     * other threads. A checker is always swapped whole and never changed in place.
     */
    private volatile CallPolicyChecker policyChecker;

    @Inject
    public CallPolicyProcessor(@NotNull CallPolicyManager callPolicyManager,
                               @NotNull CallPolicyStorage policyStorage,
                               @NotNull AdminContext context,
                               @NotNull Logger logger,
                               @NotNull CallPolicyNotifier notifier,
                               @NotNull Pipeline pipeline,
                               @NotNull Handler handler) {

        super(context, pipeline);
        this.callPolicyManager = callPolicyManager;
        this.policyStorage = policyStorage;
        this.logger = logger;
        this.notifier = notifier;
        this.handler = handler;

        // Starts with the empty policy, so every call is allowed until the first successful
        // doApply.
        this.policyChecker = new CallPolicyChecker(CallPolicy.empty());
    }

    @Override
    public void doApply() throws PolicyException {
        CallPolicy policy = policyStorage.getPolicy();

        logger.debugFormat("[CallPolicyProcessor][doApply] call policy is:[%s]", policy);
        // Throwing before the assignment keeps the previous checker. For example, on a device
        // without telephony a Deny list with one number fails, while a policy with no numbers is
        // applied.
        if (!callPolicyManager.isTelephonySupported() && policy.isValid()) {
            throw new PolicyException("callpolicy");
        }

        policyChecker = new CallPolicyChecker(policy);
    }

    @Override
    public void doWipe() throws PolicyException {
        policyStorage.clean();
        policyChecker = new CallPolicyChecker(CallPolicy.empty());
    }

    @Override
    protected void doRollback() throws PolicyException {
    }

    /**
     * True means the call was judged blocked and a notification was queued. This method does not
     * end the call itself; that is left to cancelCall.
     */
    public boolean handleIncomingCall(@Nullable String number) {
        logger.debugFormat("[CallPolicyProcessor][handleIncomingCall] Call from %s", number);

        String fixedNumber = fixIncomingNumber(number);
        logger.debugFormat("PhoneCallReceiver] Detected incoming call, number = %s", fixedNumber);

        boolean result = false;
        // An incoming call is rejected only if the phone is ringing at this moment and the checker
        // refuses the number.
        if (shouldRejectIncomingCall(fixedNumber)) {
            notify(fixedNumber, true);
            result = true;
        }

        return result;
    }

    public boolean handleOutgoingCall(@Nullable String number) {
        logger.debugFormat("[PhoneCallReceiver] Detected outgoing call, number = %s", number);

        boolean result = false;
        String fixedNumber = fixIncomingNumber(number);

        if (shouldAbortOutgoingCall(fixedNumber)) {
            notify(fixedNumber, false);
            result = true;
        }

        return result;
    }

    private boolean shouldAbortOutgoingCall(@NotNull String number) {
        return !policyChecker.isOutgoingCallAllowed(number);
    }

    private boolean shouldRejectIncomingCall(@NotNull String number) {
        return callPolicyManager.isIncomingCall() && !policyChecker.isIncomingCallAllowed(number);
    }

    /**
     * A null or empty number becomes "<unknown>", the first placeholder, so a placeholder entry in
     * the number list can match hidden callers.
     */
    @NotNull
    private String fixIncomingNumber(@Nullable String number) {
        return TextUtils.isEmpty(number) ? CallPolicy.getUnknown().get(0) : number;
    }

    private void notify(final String number, final boolean incoming) {
        logger.infoFormat("[CallPolicyProcessor] Security policies restrict %s call, number: %s",
                incoming ? "incoming" : "outgoing", number);

        // The notification runs on the Handler's thread. The policy is read again from storage at
        // that time, not taken from the checker, so its notify flags reflect the current settings.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifier.notify(incoming, number, policyStorage.getPolicy());
            }
        });
    }

    /**
     * The boolean returned by blockCall is dropped, so callers cannot tell whether ending the call
     * succeeded.
     */
    public void cancelCall() {
        callPolicyManager.blockCall();
    }
}
