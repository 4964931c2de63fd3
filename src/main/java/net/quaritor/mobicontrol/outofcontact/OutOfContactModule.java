package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Out-of-contact actions: "apply startconnectiondetect" and the feature apply/rollback topics
 * drive the processor, which runs the configured scripts while the agent is disconnected.
 */
@Id("outofcontact")
public class OutOfContactModule extends BinderModule {

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding(StartConnectionDetectAction.ACTION_NAME).to(StartConnectionDetectAction.class);
        // Other code asks for the Policy under OutOfContactQualifier to reach this processor.
        bind(Policy.class).annotatedWith(OutOfContactQualifier.class).to(OutOfContactPolicyProcessor.class);
        // Eager, so the processor is built with the injector and is ready before any apply command
        // or topic arrives.
        bind(OutOfContactPolicyProcessor.class).asEagerSingleton();
        bind(OutOfContactManager.class).in(Singleton.class);
        bind(PolicySource.class).to(EventConfigurationLoader.class).in(Singleton.class);
    }
}
