package net.quaritor.mobicontrol.event;

/**
 * The listener interface for receiving {@link EventJournal} events.
 */
public interface EventJournalListener {

    /**
     * Indicates that {@link EventJournal} has been changed. For instance new message appears in it.
     */
    void journalChanged();
}
