/*
 * Adds class-keyed entries to a Guice MapBinder, returning each as a typed BindingBuilder for that
 * type's PolicyProvider.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.container.PolicyProvider;

public class ServiceBinder {

    private final MapBinder<Class<?>, PolicyProvider<?>> binder;

    public ServiceBinder(final MapBinder<Class<?>, PolicyProvider<?>> binder) {
        this.binder = binder;
    }

    public <V, T extends PolicyProvider<V>> BindingBuilder<V, T> addBinding(final Class<V> type) {
        // The map binder only knows PolicyProvider<?>, so its builder is cast to the caller's
        // provider type without a check.
        LinkedBindingBuilder<T> builder = (LinkedBindingBuilder<T>) binder.addBinding(type);

        return new BindingBuilder<V, T>(builder);
    }
}
