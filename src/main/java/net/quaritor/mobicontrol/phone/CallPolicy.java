/*
 * Pairs an incoming and an outgoing CallPolicyBase with two notification flags. CallPolicyStorage
 * builds this value from settings, CallPolicyChecker decides calls from its two bases, and
 * CallPolicyNotifier reads its flags. The bases are fixed at construction, while the flags are set
 * afterwards and start as false.
 */
package net.quaritor.mobicontrol.phone;

import java.util.List;

public class CallPolicy {

    private final CallPolicyBase incomingPolicy;
    private final CallPolicyBase outgoingPolicy;

    private boolean notifyServer;
    private boolean notifyUser;

    public CallPolicy(CallPolicyBase incomingPolicy, CallPolicyBase outgoingPolicy) {
        this.incomingPolicy = incomingPolicy;
        this.outgoingPolicy = outgoingPolicy;
    }

    /**
     * Both directions get Inherited mode and no numbers, so isValid is false and CallPolicyChecker
     * allows every call, because Inherited is neither a blacklist nor a whitelist.
     */
    public static CallPolicy empty() {
        return new CallPolicy(CallPolicyBase.empty(), CallPolicyBase.empty());
    }

    public boolean isNotifyServer() {
        return notifyServer;
    }

    public void setNotifyServer(boolean notifyServer) {
        this.notifyServer = notifyServer;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CallPolicy").append('{');
        sb.append("IncomingNumbers=")
                .append(incomingPolicy);
        sb.append(", outgoingNumbers=")
                .append(outgoingPolicy);
        sb.append(", incomingMode=")
                .append(incomingPolicy.getMode());
        sb.append(", outgoingMode=")
                .append(outgoingPolicy.getMode());
        sb.append(", notifyServer: ").append(notifyServer).append("; ");
        sb.append("notifyUser: ").append(notifyUser).append("; ");
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only number entries count, not the mode. For example, Allow mode with an empty list in both
     * directions is invalid, but one outgoing entry is enough to make the policy valid.
     */
    public boolean isValid() {
        return !incomingPolicy.isNumbersEmpty() || !outgoingPolicy.isNumbersEmpty();
    }

    public CallPolicyBase getIncomingPolicy() {
        return incomingPolicy;
    }

    public CallPolicyBase getOutgoingPolicy() {
        return outgoingPolicy;
    }

    public static List<String> getUnknown() {
        return CallPolicyBase.UNKNOWN;
    }
}
