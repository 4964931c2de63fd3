package net.quaritor.mobicontrol.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * Posts and removes the agent's status-bar notifications.
 */
public class NotificationMessageManager {
    private final Context context;
    private final NotificationManager notificationManager;

    @Inject
    public NotificationMessageManager(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show(NotificationBuilder notification) {
        // Uses the default notification icon and the message text as ticker.
        showNotification(DrawableIds.ic_notification, notification, notification.getMessage());
    }

    public void showNotification(NotificationBuilder notification) {
        show(notification);
    }

    /**
     * Posts the notification with the given small icon and ticker text, under the notification's id.
     */
    public void showNotification(int icon, NotificationBuilder notification, String ticker) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(notification.getTitle() != null ? notification.getTitle() : context.getString(StringResourceIds.app_name))
                .setContentText(notification.getMessage())
                .setOngoing(notification.isOngoing())
                .setAutoCancel(notification.isAutoCancel())
                .setWhen(System.currentTimeMillis());
        // Starts at 0, so there is no sound or vibration unless the notification asks for it.
        int defaults = 0;
        if (notification.hasSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (notification.hasVibration()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Intent intent = notification.getIntent();
        if (intent != null) {
            // The notification id is also the PendingIntent request code, so each id gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT updates the extras of an existing one.
            builder.setContentIntent(PendingIntent.getActivity(context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posting with an id already shown replaces that notification.
        notificationManager.notify(notification.getId(), builder.getNotification());
    }

    public void cancel(int id) {
        // Unknown ids are ignored by the system.
        notificationManager.cancel(id);
    }

    public void removeNotification(int id) {
        cancel(id);
    }
}
