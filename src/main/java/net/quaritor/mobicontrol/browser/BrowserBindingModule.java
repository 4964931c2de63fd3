/*
 * Base module for browser support. It creates a map binder from TargetType to
 * BrowserPolicyHandler, registers the settings provider, and binds the qualified browser Policy to
 * CombinedBrowserPolicyProcessor, which receives the finished map.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.container.TargetType;
import net.quaritor.mobicontrol.processing.Policy;

public class BrowserBindingModule extends BinderModule {

    /**
     * This stays null until configure runs, so subclasses must call super.configure() before they
     * use getHandlerBinder().
     */
    private MapBinder<TargetType, BrowserPolicyHandler> handlerBinder;

    @Override
    protected void configure() {
        handlerBinder = MapBinder.newMapBinder(binder(), TargetType.class, BrowserPolicyHandler.class);
        bind(BrowserSettingsProvider.class);
        bind(Policy.class).annotatedWith(BrowserBinding.class).to(CombinedBrowserPolicyProcessor.class);
    }

    public MapBinder<TargetType, BrowserPolicyHandler> getHandlerBinder() {
        return handlerBinder;
    }
}
