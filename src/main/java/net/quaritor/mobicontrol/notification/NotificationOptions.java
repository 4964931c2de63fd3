package net.quaritor.mobicontrol.notification;

import android.content.Intent;

/**
 * Collects the parts of a notification; {@link #build()} makes the {@link NotificationBuilder}.
 * Each setter has the two names callers use (with* and set*).
 */
public final class NotificationOptions {
    /**
     * Package-private so NotificationBuilder's constructor reads them directly. Unset, id is 0,
     * text fields are null and all flags are false.
     */
    int id;
    String title;
    String message;
    Intent intent;
    boolean ongoing;
    boolean autoCancel;
    boolean sound;
    boolean vibration;

    NotificationOptions() {
    }

    public NotificationOptions withId(int id) {
        this.id = id;
        return this;
    }

    public NotificationOptions setId(int id) {
        return withId(id);
    }

    public NotificationOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationOptions withText(String text) {
        this.message = text;
        return this;
    }

    public NotificationOptions setMessage(String text) {
        return withText(text);
    }

    public NotificationOptions withIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationOptions setIntent(Intent intent) {
        return withIntent(intent);
    }

    /**
     * The flags can only be turned on. The same options cannot turn one off again.
     */
    public NotificationOptions asOngoing() {
        this.ongoing = true;
        return this;
    }

    public NotificationOptions autoCancel() {
        this.autoCancel = true;
        return this;
    }

    public NotificationOptions setAutoCancel() {
        return autoCancel();
    }

    public NotificationOptions withSound() {
        this.sound = true;
        return this;
    }

    public NotificationOptions setDefaultSound() {
        return withSound();
    }

    public NotificationOptions withVibration() {
        this.vibration = true;
        return this;
    }

    /**
     * Each call makes a new NotificationBuilder from the current values, so the options can be
     * reused.
     */
    public NotificationBuilder build() {
        return new NotificationBuilder(this);
    }
}
