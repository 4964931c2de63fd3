package net.quaritor.mobicontrol.settings;

import org.jetbrains.annotations.Nullable;

/**
 * ObjectHolder is a container to pass a value by reference.
 */
public class ObjectHolder {
    /**
     * A mutable public field, so a callee can set a result the caller then reads.
     */
    public Object value;

    public ObjectHolder(@Nullable final Object value) {
        this.value = value;
    }
}
