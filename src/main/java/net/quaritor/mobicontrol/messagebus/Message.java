package net.quaritor.mobicontrol.messagebus;

import android.os.Bundle;

/**
 * Another name of Message2, kept for the callers that use it.
 */
public class Message extends Message2 {

    public Message(final String topic, final String action, final Bundle data) {
        super(topic, action, data);
    }

    /**
     * These factories return Message rather than Message2 and hide the parent's factories with the
     * same parameters. A missing action or data stays null.
     */
    public static Message create(final String topic) {
        return new Message(topic, null, null);
    }

    public static Message create(final String topic, final String action) {
        return new Message(topic, action, null);
    }

    public static Message create(final String topic, final String action, final Bundle data) {
        return new Message(topic, action, data);
    }

    /**
     * Same as create(topic).
     */
    public static Message forDestination(final String topic) {
        return create(topic);
    }
}
