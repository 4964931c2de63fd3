/*
 * On the startup lifecycle message, schedules the app's own service to be started now and then
 * again every five minutes through AlarmManager, using the same "<package>.START_SERVICE" action
 * that ControlServiceController uses but with no "params" extra.
 */
package net.quaritor.mobicontrol.servicecontroller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.startup"))
public class RestartServiceListener implements MessageListener {

    /**
     * 5 * 60 * 1000 = 300000 ms, the alarm's repeat interval.
     */
    private static final int RESTART_INTERVAL_MS = 5 * 60 * 1000;
    private final AlarmManager alarmManager;
    private final Context context;

    private final Logger logger;

    @Inject
    public RestartServiceListener(@NotNull AlarmManager alarmManager, @NotNull Context context, @NotNull Logger logger)
    {
        this.alarmManager = alarmManager;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        logger.debug("[RestartServiceListener][receive] - begin");

        final Intent intent = new Intent(context.getPackageName() +
                ".START_SERVICE").setPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this request code and intent,
        // so a second startup message replaces the schedule instead of adding one.
        final PendingIntent pendingIntent =
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first trigger
        // is the current elapsed time, so the first start is due at once.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(), RESTART_INTERVAL_MS, pendingIntent);

        logger.debug("[RestartServiceListener][receive] - end");
    }

}
