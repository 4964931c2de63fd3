/*
 * Chooses a Collector for an item id. Positive ids all go to the script-backed ItemDataCollector,
 * other ids are looked up in an injected map of providers, and ids with no entry get a new
 * DefaultCollector.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.collector.Collector;
import net.quaritor.mobicontrol.logging.Logger;

import java.util.Map;

public class CollectorFactory {

    /**
     * Providers keyed by item id; positive keys here are never consulted, because get sends every
     * positive id to the fallback first.
     */
    private final Map<Integer, Provider<Collector>> collectors;
    private final Provider<ItemDataCollector> fallbackProvider;
    private final Logger logger;

    @Inject
    public CollectorFactory(final Map<Integer, Provider<Collector>> collectors, final Provider<ItemDataCollector> scriptFallback,
            final Logger logger) {

        this.collectors = collectors;
        this.fallbackProvider = scriptFallback;
        this.logger = logger;
    }

    /**
     * Gets the {@link Collector}.
     * 
     * @param dataType
     *            item id
     * @return the new instance of data class
     */
    public Collector get(final int dataType) {

        logger.debugFormat("[CollectorFactory][get] - begin - itemId: %s", dataType);
        Collector instance;
        // Zero counts as non-positive, so get(0) goes to the map lookup; get(12) returns the
        // fallback, and get(-6) uses the provider registered under -6 if there is one.
        if (isPositive(dataType)) {
            instance = fallbackProvider.get();
        } else {

            if (collectors.containsKey(dataType)) {
                final Provider<Collector> provider = collectors.get(dataType);
                instance = provider.get();
            } else {
                instance = new DefaultCollector();
            }
        }

        logger.debugFormat("[CollectorFactory][get] - end - collector: %s", instance);
        return instance;
    }

    private static boolean isPositive(final int id) {
        return id > 0;
    }

}
