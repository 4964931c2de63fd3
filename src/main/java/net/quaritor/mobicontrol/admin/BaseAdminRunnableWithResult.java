package net.quaritor.mobicontrol.admin;

import org.jetbrains.annotations.NotNull;

/**
 * The helper class to provide simple template of admin implementation
 * with separation of default value and describing string addressed by descendants.
 *
 * @param <V> result type
 * @param <T> exception type
 */
public abstract class BaseAdminRunnableWithResult<V, T extends Throwable> implements AdminRunnableWithResult<V, T> {

    /**
     * May be null; it is returned unchanged whenever admin is inactive.
     */
    private final V defaultValue;
    private final String description;

    protected BaseAdminRunnableWithResult(V defaultValue, @NotNull String description) {
        this.defaultValue = defaultValue;
        this.description = description;
    }

    @Override
    public V getDefault() {
        return defaultValue;
    }

    @Override
    public String describe() {
        return description;
    }
}
