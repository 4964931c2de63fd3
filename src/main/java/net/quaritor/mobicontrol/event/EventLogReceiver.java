/*
 * Receives messages on the ADD_LOG_EVENT topic and copies each contained EventMessage into the
 * EventJournal at its own level. Only the text is passed on, so the journal stamps the entry with
 * its own current time rather than the sender's.
 */
package net.quaritor.mobicontrol.event;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>EventLogReceiver</code> receives event messages from the message bus and
 * adds them to the event journal.
 */
@Subscribe( targets = { @MessageTarget( topic = "net.quaritor.mobicontrol.ADD_LOG_EVENT" ) } )
public class EventLogReceiver implements MessageListener {
    @NotNull
    private final EventJournal journal;
    @NotNull
    private final Logger logger;

    @Inject
    public EventLogReceiver(@NotNull final EventJournal journal, @NotNull final Logger logger) {
        this.journal = journal;
        this.logger = logger;
    }

    /**
     * Called when a new {@link net.quaritor.mobicontrol.messagebus.Message2} has been received.
     *
     * @param message Received message.
     * @throws net.quaritor.mobicontrol.messagebus.MessageDeliveryException
     *          on error.
     */
    public void receive(final Message2 message) throws MessageDeliveryException {
        // Reads the parcelable stored under EventJournal.KEY_MESSAGE; a message without it is
        // dropped without any logging.
        final EventMessage eventMessage = message.getExtras().getParcelable(EventJournal.KEY_MESSAGE);
        if (eventMessage != null) {
            logMessage(eventMessage);
        }
    }

    private void logMessage(final EventMessage message) {
        final EventType type = message.getType();
        // Each of the three EventType values has its own journal method. The default branch only
        // writes to the logger and adds nothing to the journal.
        switch (type) {
            case EVENT_LOG_INFO:
                journal.logInfo(message.getText());
                break;
            case EVENT_LOG_WARNING:
                journal.logWarning(message.getText());
                break;
            case EVENT_LOG_ERROR:
                journal.logError(message.getText());
                break;
            default:
                logger.errorFormat("Unsupported event log type! Event[%s] Type[%d]", message.getText(), type);
                break;
        }
    }
}
