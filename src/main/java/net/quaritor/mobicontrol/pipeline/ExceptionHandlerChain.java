/*
 * Passes a pipeline error to each handler in list order, with a single try around the whole loop.
 */
package net.quaritor.mobicontrol.pipeline;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class ExceptionHandlerChain {

    private final List<ExceptionHandler> handlers;
    private final Logger logger;

    public ExceptionHandlerChain(@NotNull List<ExceptionHandler> handlers, @NotNull Logger logger) {
        this.handlers = handlers;
        this.logger = logger;
    }

    /**
     * @see ExceptionHandler#handle(Throwable)
     */
    public void handle(Throwable error) {
        try {
            for (ExceptionHandler handler : handlers) {
                handler.handle(error);
            }
        } catch (RuntimeException e) {
            logger.warning("[ExceptionHandlers][handle] - failed to process exception!", e);
        }
    }
}
