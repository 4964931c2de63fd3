/*
 * Base message listener for pending actions that keeps a context, logger and ModalDialogFactory
 * for subclasses and builds intents for starting activities. Its own receive only logs the
 * destination and does nothing else.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import org.jetbrains.annotations.Nullable;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Base pending action launcher that logs received messages.
 */
public class PendingActionLauncher implements MessageListener {

    private final Context context;
    private final Logger logger;
    private final ModalDialogFactory modalActivityManager;

    @Inject
    public PendingActionLauncher(final Context context, final Logger logger, final ModalDialogFactory modalActivityManager) {
        Preconditions2.checkNotNull(context, "context parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
        Preconditions2.checkNotNull(modalActivityManager, "modalActivityManager parameter can't be null.");

        this.context = context;
        this.logger = logger;
        this.modalActivityManager = modalActivityManager;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from the injected context even when it is not an
     * Activity. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and
     * removes the activities above it. Null extras add nothing.
     */
    protected Intent createIntent(final Class<?> activity, @Nullable final Bundle extras) {
        final Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    public void receive(final Message2 message) {
        logger.debug("Message received, destination: " + message.getDestination());
    }

    protected final Context getContext() {
        return context;
    }

    protected ModalDialogFactory getModalActivityManager() {
        return modalActivityManager;
    }
}
