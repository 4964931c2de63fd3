package net.quaritor.mobicontrol.admin;

/**
 * Provides the notification when device's ADMIN is removed from device.
 */
public interface AdminNotificationManager {

    /**
     * Display notification when device's ADMIN is removed from device.
     */
    void addNotification();

    /**
     * This removes the notification from notification panel.
     */
    void removeNotification();
}
