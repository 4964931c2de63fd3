package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.pocket.PocketHandler;
import net.quaritor.pocket.PocketHandlerFactory;
import net.quaritor.pocket.PocketListener;
import net.quaritor.pocket.QueuedPocketSession;

/**
 * Builds a remote control session: a pocket session on the listener's connection, the command
 * engine reading it (session mode as its mode), the screen engine lifecycle and the user
 * notifications.
 */
public class RemoteControlPocketHandlerFactory implements PocketHandlerFactory {
    private final Provider<RemoteControlNotifier> notifierProvider;

    @Inject
    public RemoteControlPocketHandlerFactory(final Provider<RemoteControlNotifier> notifierProvider) {
        this.notifierProvider = notifierProvider;
    }

    @Override
    public PocketHandler create(final PocketListener listener, final AgentConfiguration configuration,
                                final Logger logger, final SettingsStorage settings) {
        final QueuedPocketSession session = new QueuedPocketSession(logger, listener);
        final RemoteControlCmdEngine engine = new RemoteControlCmdEngine(session, new OrientationProvider() {
            @Override
            public int getOrientation() {
                return session.getMode();
            }
        });
        engine.setListener(new ScreenEngineLifecycle());
        engine.setSessionListener(notifierProvider.get());
        return new RemoteControlPocketHandler(session, engine);
    }
}
