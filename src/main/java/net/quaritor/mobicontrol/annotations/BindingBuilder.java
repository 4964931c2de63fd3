/*
 * Wraps the Guice builder for one policy-provider map entry, so callers either link it to an
 * implementation class or bind one fixed instance.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.binder.ScopedBindingBuilder;

import net.quaritor.mobicontrol.container.PolicyProvider;

public final class BindingBuilder<V, T extends PolicyProvider<V>> {
    private final LinkedBindingBuilder<T> builder;

    BindingBuilder(final LinkedBindingBuilder<T> builder) {
        this.builder = builder;
    }

    /**
     * Returns Guice's scoped builder, so the caller can still pick a scope.
     */
    public ScopedBindingBuilder bindTo(final Class<? extends T> service) {
        return builder.to(service);
    }

    public void bindInstance(final T instance) {
        builder.toInstance(instance);
    }
}
