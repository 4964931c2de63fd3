package net.quaritor.mobicontrol.phone;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Call blocking: the "CallBlocking" settings are applied on startup and on
 * {@code apply callpolicy [wipe]}; {@link PhoneCallReceiver} asks the processor about each call.
 */
@Id("call-policy")
public class CallPolicyModule extends BinderModule {

    @Override
    protected void configure() {
        // Eager, so the processor is built at start-up and can apply the stored settings then.
        bind(CallPolicyProcessor.class).asEagerSingleton();
        // The apply command name comes from CallPolicyService.CALL_POLICY_NAME.
        getApplyCommandBinder().addBinding(CallPolicyService.CALL_POLICY_NAME).to(CallPolicyService.class);
    }
}
