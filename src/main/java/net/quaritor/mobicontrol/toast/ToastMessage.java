package net.quaritor.mobicontrol.toast;

import android.content.Context;
import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message2;

import org.jetbrains.annotations.Nullable;

/**
 * A toast to show: either a text or a string resource, and a Toast length. It travels on the bus
 * as a message on {@link #TOPIC}, which the {@link Toaster} shows.
 */
public final class ToastMessage {
    public static final String TOPIC = "net.quaritor.mobicontrol.toast.SHOW";
    /**
     * These keys are shared by toMessage and fromMessage; changing one side breaks reading the
     * other.
     */
    static final String TEXT = "text";
    static final String RESOURCE_ID = "resourceId";
    static final String DURATION = "duration";

    @Nullable
    private final String text;
    private final int resourceId;
    private final int duration;

    private ToastMessage(@Nullable String text, int resourceId, int duration) {
        this.text = text;
        this.resourceId = resourceId;
        this.duration = duration;
    }

    public static ToastMessage create(String text, int duration) {
        // Resource id 0 here; getText uses the text whenever it is not null.
        return new ToastMessage(text, 0, duration);
    }

    public static ToastMessage create(int resourceId, int duration) {
        // A null text makes getText read the string resource instead.
        return new ToastMessage(null, resourceId, duration);
    }

    public static ToastMessage forResource(int resourceId, int duration) {
        return create(resourceId, duration);
    }

    /**
     * Reads a toast back from a bus message made by {@link #toMessage()}.
     */
    public static ToastMessage fromMessage(Message2 message) {
        Bundle data = message.getData();
        // A missing text key reads as null and a missing int as 0, so the resource path is kept
        // for resource toasts.
        return new ToastMessage(data.getString(TEXT), data.getInt(RESOURCE_ID), data.getInt(DURATION));
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The text to show: the given text, or the string resource read through the context.
     */
    public String getText(Context context) {
        // A text wins over the resource id when both are set.
        return text != null ? text : context.getString(resourceId);
    }

    public Message2 toMessage() {
        Bundle data = new Bundle();
        // A null text is stored as null and read back as null by fromMessage.
        data.putString(TEXT, text);
        data.putInt(RESOURCE_ID, resourceId);
        data.putInt(DURATION, duration);
        return new Message2(TOPIC, null, data);
    }

    /**
     * Same as {@link #toMessage()}.
     */
    public Message2 build() {
        return toMessage();
    }

    @Override
    public String toString() {
        return "ToastMessage{text=" + text + ", resourceId=" + resourceId + ", duration=" + duration + '}';
    }
}
