/*
 * Creates two kinds of executor and binds each under three Guice keys: a single-thread executor
 * that runs tasks one at a time in submission order, and a fixed pool with one thread per
 * available processor. The scheduled executors follow the same pattern. Unqualified and
 * SecondaryParameterQualifier keys resolve to the single-thread instance, and ParameterQualifier
 * resolves to the pool. The instances are created once in configure(), so every injection point
 * with the same key shares them. ExecutorShutdownReceiver is bound as a singleton and receives the
 * unqualified ExecutorService, which is the single-thread one.
 */
package net.quaritor.mobicontrol.executor;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.a.binding.ParameterQualifier;
import net.quaritor.a.binding.SecondaryParameterQualifier;
import net.quaritor.mobicontrol.annotations.Id;

@Id(value = "executor")
public class ExecutorModule extends AbstractModule {

    @Override
    protected void configure() {
        // Sets the pool sizes below; on a four-core device each pool gets four threads.
        final int processorCount = Runtime.getRuntime().availableProcessors();

        final ExecutorService primaryExecutor = Executors.newSingleThreadExecutor();

        final ExecutorService secondaryExecutor = Executors.newFixedThreadPool(processorCount);

        // Unqualified and secondary-qualified bindings share the single thread executor
        bind(Executor.class).toInstance(primaryExecutor);
        // Binding both Executor and ExecutorService to one object means a task submitted through
        // either interface lands on the same queue.
        bind(ExecutorService.class).toInstance(primaryExecutor);
        bind(Executor.class).annotatedWith(SecondaryParameterQualifier.class).toInstance(primaryExecutor);
        bind(ExecutorService.class).annotatedWith(SecondaryParameterQualifier.class).toInstance(primaryExecutor);

        // ParameterQualifier bindings use the thread pool
        bind(Executor.class).annotatedWith(ParameterQualifier.class).toInstance(secondaryExecutor);
        bind(ExecutorService.class).annotatedWith(ParameterQualifier.class).toInstance(secondaryExecutor);

        // Scheduled executors are separate objects from the ones above, so shutting down the plain
        // single-thread executor does not stop delayed or periodic tasks scheduled here.
        final ScheduledExecutorService primaryScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        final ScheduledExecutorService secondaryScheduledExecutor = Executors.newScheduledThreadPool(processorCount);

        // These three bindings use the same qualifier layout as the plain executors above.
        bind(ScheduledExecutorService.class).toInstance(primaryScheduledExecutor);
        bind(ScheduledExecutorService.class).annotatedWith(SecondaryParameterQualifier.class).toInstance(primaryScheduledExecutor);
        bind(ScheduledExecutorService.class).annotatedWith(ParameterQualifier.class).toInstance(secondaryScheduledExecutor);

        bind(ExecutorShutdownReceiver.class).in(Singleton.class);
    }
}
