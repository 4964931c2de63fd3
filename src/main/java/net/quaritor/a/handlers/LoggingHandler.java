package net.quaritor.a.handlers;

import net.quaritor.mobicontrol.event.EventJournal;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for MessageConsumers that wish to log some of their output to the event log system.
 */
public abstract class LoggingHandler<T> implements MessageConsumer<T>
{
    /**
     * Writes go to the event journal, not to the debug logger.
     */
    private final EventJournal eventLog;

    public LoggingHandler(@NotNull final EventJournal eventLog)
    {
        this.eventLog = eventLog;
    }

    /**
     * Arguments are passed through unchanged to fill the message for the given event identifier.
     */
    protected void logInfo(final int eventIdentifier, final Object... args)
    {
        eventLog.logInfo(eventIdentifier, args);
    }

    /**
     * Error-level calls here are recorded with warning severity in the journal.
     */
    protected void logError(final int eventIdentifier, final Object... args)
    {
        eventLog.logWarning(eventIdentifier, args);
    }
}
