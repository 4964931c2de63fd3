/*
 * Abstract base for EncryptionManager implementations that holds an injected MiscPolicy and Logger
 * and hands them to subclasses through getters; it implements none of the interface methods
 * itself, so each subclass must supply them.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.MiscPolicy;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class AbstractEncryptionManager implements EncryptionManager {
    private final Logger logger;
    private final MiscPolicy miscPolicy;

    @Inject
    public AbstractEncryptionManager(MiscPolicy miscPolicy, Logger logger) {
        this.logger = logger;
        this.miscPolicy = miscPolicy;
    }

    public Logger getLogger() {
        return logger;
    }

    public MiscPolicy getMiscPolicy() {
        return miscPolicy;
    }
}
