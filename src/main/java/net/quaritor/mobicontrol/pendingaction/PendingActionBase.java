/*
 * Holds the context, logger and PendingActionManager shared by pending-action classes, which are
 * supplied by injection through the constructor. Each argument passes through
 * Preconditions2.checkNotNull before it is stored. The three final fields are then exposed to
 * subclasses only through protected getters and never change afterwards.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Pending action base class.
 */
public class PendingActionBase {
    private final PendingActionManager pendingActionManager;
    private final Logger logger;
    private final Context context;

    @Inject
    public PendingActionBase(final Context context, final Logger logger, final PendingActionManager pendingActionManager) {
        Preconditions2.checkNotNull(pendingActionManager, "pendingActionManager parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
        Preconditions2.checkNotNull(context, "context parameter can't be null.");

        this.pendingActionManager = pendingActionManager;
        this.logger = logger;
        this.context = context;
    }

    protected PendingActionManager getPendingActionManager() {
        return pendingActionManager;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Context getContext() {
        return context;
    }
}
