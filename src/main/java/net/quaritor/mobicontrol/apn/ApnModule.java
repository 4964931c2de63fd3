package net.quaritor.mobicontrol.apn;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * APN settings: "apply apn" runs the processor, which also wipes on agentWipe.
 */
@Id("apn")
public class ApnModule extends BinderModule {

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding(ApnPolicy.NAME).to(ApnPolicy.class);
        // The processor is the Policy behind the ProcessorQualifier binding.
        bind(Policy.class).annotatedWith(ProcessorQualifier.class).to(ApnProcessor.class);
        // Eager, so the processor exists from startup rather than from its first "apply apn".
        bind(ApnProcessor.class).asEagerSingleton();
        bind(ApnManager.class).to(TelephonyApnManager.class).in(Singleton.class);
    }
}
