package net.quaritor.mobicontrol.webclip;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Web clips (home screen shortcuts): "apply Webclips"; the processor also removes them on
 * agentWipe.
 */
@Id("webclip")
public class WebClipModule extends BinderModule {

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding(WebClipSettings.FEATURE_NAME).to(WebClipSettings.class);
        // Eager, so the processor exists from injector creation and can remove clips on agentWipe
        // even if no apply ran.
        bind(WebClipProcessor.class).asEagerSingleton();
        // One storage per injector, shared by everything that injects it.
        bind(WebClipStorage.class).in(Singleton.class);
    }
}
