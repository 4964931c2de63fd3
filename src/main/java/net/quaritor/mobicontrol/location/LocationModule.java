package net.quaritor.mobicontrol.location;

import android.os.Handler;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;

/**
 * Location sources: the agent's provider (GPS and network) and the thread fixes arrive on.
 */
@Id("location")
public class LocationModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(LbsSettings.class).to(DefaultLbsSettings.class).in(Singleton.class);
        // Unscoped, so each injection creates its own provider with its own listeners.
        bind(LbsProvider.class).to(DefaultLbsProvider.class);
        // Singleton, so every location provider shares one handler instead of each creating its
        // own.
        bind(Handler.class).annotatedWith(LbsHandler.class).toProvider(LbsHandlerProvider.class).in(Singleton.class);
    }

    static class LbsHandlerProvider implements Provider<Handler> {
        @Override
        public Handler get() {
            return new BackgroundHandler("lbs-handler").getHandler();
        }
    }
}
