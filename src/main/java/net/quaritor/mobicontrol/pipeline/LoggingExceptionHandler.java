/*
 * Pipeline exception handler that passes each error it receives to the logger at error level and
 * does nothing else; PipelineModule binds it into the handler set.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class LoggingExceptionHandler implements ExceptionHandler {

    @NotNull
    private final Logger logger;

    @Inject
    public LoggingExceptionHandler(@NotNull Logger logger) {
        this.logger = logger;
    }

    @Override
    public void handle(Throwable error) {
        logger.error("[LoggingExceptionHandler][handle] - pipeline unhandled exception", error);
    }
}
