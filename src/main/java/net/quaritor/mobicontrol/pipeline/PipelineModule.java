/*
 * Guice module for the pipeline. Pipeline and TaskMonitor are singletons, so every injection
 * shares one queue and one timer, and the single-thread executor runs tasks, callbacks and
 * rollbacks one at a time in submission order, with logging and policy error handlers in the
 * handler set.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.processing.PolicyErrorHandler;

@Id(value = "pipeline")
public class PipelineModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(Pipeline.class).in(Singleton.class);
        bind(ExecutorService.class).annotatedWith(PipelineExecutor.class).toInstance(Executors.newSingleThreadExecutor());
        bind(TaskMonitor.class).in(Singleton.class);

        Multibinder<ExceptionHandler> handlerBinder = Multibinder.newSetBinder(binder(), ExceptionHandler.class);
        handlerBinder.addBinding().to(LoggingExceptionHandler.class);
        handlerBinder.addBinding().to(PolicyErrorHandler.class);
    }

}
