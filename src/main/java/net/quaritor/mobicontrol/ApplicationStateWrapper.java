/*
 * Holds the process-wide startup and lifecycle state and turns lifecycle events into message-bus
 * traffic. onCreate configures strict mode and then passes the injector provider to the
 * bootstrapper. The bootstrapper's ready callback fetches the MessageBus and announces startup.
 * Terminate, configuration-change and rollback events are later sent as bus messages. The volatile
 * messageBus field is assigned only inside that ready callback and is read by the other lifecycle
 * methods, so it stays null until onCreate has run and the callback has fired.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.res.Configuration;

import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.startup.InjectorBootstrapper;
import net.quaritor.mobicontrol.startup.InjectorCallback;
import net.quaritor.mobicontrol.startup.StrictModeConfigurator;
import net.quaritor.mobicontrol.configuration.ConfigurationMessages;
import net.quaritor.mobicontrol.messagebus.DeliveryStrategies;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Checks;

import org.jetbrains.annotations.NotNull;

public class ApplicationStateWrapper {
    private final Application application;
    private final InjectorBootstrapper injectorBootstrapper;
    /**
     * Used only as the argument to initializeAsync in onCreate; this class never calls it
     * directly.
     */
    private final Provider<Injector> injectorProvider;
    private final StrictModeConfigurator applicationStrictMode;
    /* package */ volatile MessageBus messageBus;

    public ApplicationStateWrapper(@NotNull final Application application,
                                   @NotNull final InjectorBootstrapper injectorBootstrapper,
                                   @NotNull final Provider<Injector> injectorProvider,
                                   @NotNull final StrictModeConfigurator applicationStrictMode) {
        this.application = application;
        this.injectorBootstrapper = injectorBootstrapper;
        this.injectorProvider = injectorProvider;
        this.applicationStrictMode = applicationStrictMode;
    }

    public Application getApplication() {
        return application;
    }

    public Injector getInjector() {
        return injectorBootstrapper.getInjector();
    }

    public boolean hasInjector() {
        return injectorBootstrapper.isInjectorReady();
    }

    /**
     * A null callback is rejected here, before it can reach the bootstrapper.
     */
    public void getInjectorAsync(InjectorCallback injectorCallback) {
        Checks.checkNotNull(injectorCallback, "injectorCallback parameter can't be null.");
        injectorBootstrapper.whenReady(injectorCallback);
    }

    public void onCreate() {
        applicationStrictMode.configure();
        injectorBootstrapper.initializeAsync(injectorProvider, new InjectorCallback() {
            @Override
            public void onInjectorReady(Injector injector) {
                // The lifecycle methods below read this field, so it must be set before any of
                // them can touch the bus.
                messageBus = injector.getInstance(MessageBus.class);
                // The three startup phases go out in the order pre, main, post. Pre-startup (which
                // opens the database) is delivered here, before the injector counts as ready, so
                // nothing reads the database before it is open; the other two are sent
                // asynchronously, so the callback does not wait for their handlers.
                messageBus.postSynchronous(Message.create("net.quaritor.mobicontrol.lifecycle.pre_startup"));
                messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.lifecycle.startup"), DeliveryStrategies.asynchronous());
                messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.lifecycle.post_startup"), DeliveryStrategies.asynchronous());
            }
        });
    }

    /**
     * The method waits on the bootstrapper first because messageBus is null until the ready
     * callback assigns it. The three shutdown messages then go out in pre, main and post order.
     */
    public void onTerminate() {
        injectorBootstrapper.await();
        messageBus.sendMessage("net.quaritor.mobicontrol.lifecycle.pre_shutdown");
        messageBus.sendMessage("net.quaritor.mobicontrol.lifecycle.shutdown");
        messageBus.sendMessage("net.quaritor.mobicontrol.lifecycle.post_shutdown");
    }

    /**
     * A configuration change that arrives before the injector is ready is dropped, not queued or
     * retried later.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (injectorBootstrapper.isInjectorReady()) {
            messageBus.sendMessage(ConfigurationMessages.create(configuration));
        }
    }

    /**
     * The method waits before reading messageBus, just as onTerminate does. rollbackAndRestart
     * calls this method and then onTerminate.
     */
    public void onRollback() {
        injectorBootstrapper.await();
        messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.feature", "rollback"));
    }
}
