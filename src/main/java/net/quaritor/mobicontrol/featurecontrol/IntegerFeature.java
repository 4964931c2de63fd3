package net.quaritor.mobicontrol.featurecontrol;

import java.util.Set;

/**
 * Device restriction holding a level rather than an on/off value; subclasses read their own keys.
 */
public abstract class IntegerFeature implements Feature {

    public IntegerFeature() {
    }

    @Override
    public abstract void apply() throws FeatureException;

    @Override
    public abstract Set<String> getKeys();

    @Override
    public void rollback() throws FeatureException {
        // Rollback only touches the device when the subclass reports that a wipe is needed;
        // otherwise it does nothing.
        if (isWipeNeeded()) {
            rollbackInternal();
        }
    }

    protected abstract void rollbackInternal() throws FeatureException;

    protected abstract boolean isWipeNeeded();
}
