package net.quaritor.mobicontrol.event;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * <p>The <code>EventJournal</code> class keeps the most recent events in memory
 * and notifies registered listeners when the journal changes.</p>
 */
public class EventJournal {
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TYPE = "type";

    /**
     * The journal holds at most this many messages plus one, because the trim loop below compares
     * the last index, not the size.
     */
    private static final int MAX_SIZE = 20;
    private final List<EventMessage> messages;
    private final Set<EventJournalListener> listeners;
    private final Context context;

    @Inject
    public EventJournal(@NotNull final Context context) {
        this.context = context;
        messages = new LinkedList<EventMessage>();
        listeners = new HashSet<EventJournalListener>();
    }

    /**
     * Appends error message to the log
     */
    public void logError(final String message) {
        addEntry(EventType.EVENT_LOG_ERROR, message);
    }

    /**
     * Appends info message to the log
     */
    public void logInfo(final String message) {
        addEntry(EventType.EVENT_LOG_INFO, message);
    }

    /**
     * Appends warning message to the log
     */
    public void logWarning(final String message) {
        addEntry(EventType.EVENT_LOG_WARNING, message);
    }

    /**
     * Appends error message from resource to the log
     */
    public void logError(final int resourceId, final Object... os) {
        // Formats the resource string with the given arguments before logging it as an error.
        final String text = context.getResources().getString(resourceId, os);
        logError(text);
    }

    /**
     * Appends info message from resource to the log
     */
    public void logInfo(final int resourceId, final Object... os) {
        final String text = context.getResources().getString(resourceId, os);
        logInfo(text);
    }

    /**
     * Appends warning message from resource to the log
     */
    public void logWarning(final int resourceId, final Object... os) {
        final String text = context.getResources().getString(resourceId, os);
        logWarning(text);
    }

    /**
     * Synchronized on the journal; listeners are notified from a copy of the listener set taken
     * under the same lock that addListener and removeListener use.
     */
    private synchronized void addEntry(final EventType type, final String text) {
        final Date currentTime = new Date();
        final EventMessage message = new EventMessage(type, currentTime, text);
        // Always add new message to the top of the list.
        messages.add(0, message);
        // Drop the oldest messages from the end of the list.
        int size = messages.size() - 1;
        // Removes from the tail, which holds the oldest entries because new ones go in at index 0.
        while (size > EventJournal.MAX_SIZE) {
            messages.remove(size);
            size = messages.size() - 1;
        }
        //Informing our listeners about the change.
        final Set<EventJournalListener> snapshot;
        synchronized (listeners) {
            snapshot = new HashSet<EventJournalListener>(listeners);
        }
        for (final EventJournalListener listener : snapshot) {
            // Null check is defensive only, since addListener rejects null listeners.
            if (listener != null) {
                listener.journalChanged();
            }
        }
    }

    /**
     * Returns number of messages in the journal
     */
    public synchronized int size() {
        return this.messages.size();
    }

    /**
     * Returns message at the specified index
     */
    public synchronized EventMessage getMessage(final int index) {
        // Index 0 is the newest message; an out-of-range index throws.
        return this.messages.get(index);
    }

    /**
     * Returns current messages in the journal
     */
    public synchronized Collection<EventMessage> getMessages() {
        // Returns a copy so callers can iterate without holding the journal lock.
        return new LinkedList<EventMessage>(messages);
    }

    /**
     * Adds journal listener
     */
    public void addListener(final EventJournalListener listener) {
        Preconditions2.checkNotNull(listener, "listener parameter can't be null.");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes journal listener
     */
    public void removeListener(final EventJournalListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
