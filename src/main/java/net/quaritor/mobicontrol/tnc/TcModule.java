package net.quaritor.mobicontrol.tnc;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Terms and conditions: {@code apply TC} (and the pending-action tap) shows the terms screen; the
 * processor also follows agent wipe and device-ready messages once created.
 */
@Id("tnc")
public class TcModule extends BinderModule {

    @Override
    protected void configure() {
        // One store shared by everything that injects it.
        bind(TcStore.class).in(Singleton.class);
        // A single instance, made when the module is configured, is given to every injection.
        bind(TcIntentFactory.class).toInstance(new TcIntentFactory());
        // Eager, so the processor follows wipe and device-ready messages from start-up on.
        bind(TcProcessor.class).asEagerSingleton();
        bind(TcPolicyReceiver.class).asEagerSingleton();
        getApplyCommandBinder().addBinding(TcPolicySetting.POLICY_NAME).to(TcPolicySetting.class);
    }
}
