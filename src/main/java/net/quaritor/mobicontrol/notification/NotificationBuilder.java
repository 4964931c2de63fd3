package net.quaritor.mobicontrol.notification;

import android.content.Intent;

import org.jetbrains.annotations.Nullable;

/**
 * A notification to post: id, title, text, the intent it opens and how it alerts. Made through
 * {@link #create()} (or {@link #builder()}) and shown by {@link NotificationMessageManager}.
 */
public final class NotificationBuilder {
    /**
     * All fields are final and copied from the options at build time. Later changes to the options
     * don't affect this object, but the intent is shared.
     */
    private final int id;
    @Nullable
    private final String title;
    @Nullable
    private final String message;
    @Nullable
    private final Intent intent;
    private final boolean ongoing;
    private final boolean autoCancel;
    private final boolean sound;
    private final boolean vibration;

    /**
     * Package-private: instances come only from NotificationOptions.build.
     */
    NotificationBuilder(NotificationOptions options) {
        this.id = options.id;
        this.title = options.title;
        this.message = options.message;
        this.intent = options.intent;
        this.ongoing = options.ongoing;
        this.autoCancel = options.autoCancel;
        this.sound = options.sound;
        this.vibration = options.vibration;
    }

    public static NotificationOptions create() {
        return new NotificationOptions();
    }

    /**
     * Same as {@link #create()}.
     */
    public static NotificationOptions builder() {
        return create();
    }

    public int getId() {
        return id;
    }

    /**
     * Null means NotificationMessageManager shows the app name as the title.
     */
    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Intent getIntent() {
        return intent;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean hasSound() {
        return sound;
    }

    public boolean hasVibration() {
        return vibration;
    }
}
