/*
 * AdminNotificationManager whose add and remove methods both do nothing when called.
 */
package net.quaritor.mobicontrol.admin;

public class InstallerAdminNotificationManager implements AdminNotificationManager {

    @SuppressWarnings("checkstyle:design")
    @Override
    public void addNotification() {
    }

    @SuppressWarnings("checkstyle:design")
    @Override
    public void removeNotification() {
    }

}
