package net.quaritor.mobicontrol.pendingaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import com.google.inject.Injector;
import java.time.Duration;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.admin.DeviceAdminPendingAction;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.ui.ActivateAdminActivity;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.tnc.TcActivity;
import net.quaritor.mobicontrol.tnc.TcPendingItem;
import net.quaritor.mobicontrol.ui.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Pending actions: notification with the plural count, the list screen, a tap starts the action's flow, the nag alarm. */
@RunWith(RobolectricTestRunner.class)
public class PendingActionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void addedActionsShowNotificationAndListAndATapStartsTheFlow() throws Exception {
        Screens.registeredSetup();
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);
        PendingActionManager manager = injector.getInstance(PendingActionManager.class);
        // Clear actions the launch may have queued, so the counts asserted below start from zero.
        manager.deleteAllActions();

        manager.addAction(new DeviceAdminPendingAction(app));
        AgentHost.settle(injector);
        host.runFor(4);
        // With one action, the text carries the count.
        assertEquals("1 action pending", notificationText());
        assertTrue("an immediate action opens its own flow: " + host.top(), host.top() instanceof ActivateAdminActivity);

        manager.addAction(new TcPendingItem(app));
        AgentHost.settle(injector);
        host.runFor(1);
        // With two actions, the text switches to a form without a number.
        assertEquals("Actions pending", notificationText());
        // Tapping the notification opens the list of pending actions, one row per action.
        notification().contentIntent.send();
        host.runFor(1);
        assertTrue(String.valueOf(host.top()), host.top() instanceof PendingActionActivity);
        ListView list = (ListView) host.view("list");
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the terms action although it was added second: the list is ordered by priority,
        // not by insertion.
        shadowOf(list).performItemClick(0);
        host.runFor(1);
        assertTrue("the terms come first by priority: " + host.top(), host.top() instanceof TcActivity);
    }

    @Test
    public void naggerRemindsAndShortensItsInterval() throws Exception {
        ServerSession server = new ServerSession("expect 22 60", "error 0",
                "config DeviceName=\"Dev1\";DeviceClass=\"Test\";SiteName=\"Lab\";Pulse=60000;", "wait 60");
        server.writeSetup();
        host.launch();
        Injector injector = AgentHost.injector();
        // Give the agent at most 60 half-second runs to connect and send message 22.
        for (int i = 0; i < 60 && server.received(22).isEmpty(); i++) {
            host.runFor(0.5);
        }
        host.runFor(2);
        PendingActionManager manager = injector.getInstance(PendingActionManager.class);
        manager.addAction(new DeviceAdminPendingAction(app));
        AgentHost.settle(injector);
        host.runFor(1);
        // Remove the existing notification, so the check after the clock jump passes only if a new
        // reminder is posted.
        nm().cancelAll();

        // Move the clock 15 minutes so the nag alarm comes due on the next pump.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        host.pump();
        AgentHost.settle(injector);
        assertTrue("reminded", notificationText() != null);
        server.close();
        int interval = injector.getInstance(SettingsStorage.class)
                .getValue(SettingsKey.forNameAndKey("policy", "nagging_interval")).getInteger().or(0);
        // The stored value is in milliseconds. It must now lie between 180,000 (3 min) and
        // 899,999, just under the 15 minutes waited.
        assertTrue("the interval shortens: " + interval, interval >= 3 * 60 * 1000 && interval < 15 * 60 * 1000);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Matched on "pending" in lower case, so both "1 action pending" and "Actions pending"
            // are found and other notifications are skipped.
            if (text != null && text.toString().toLowerCase().contains("pending")) {
                return n;
            }
        }
        return null;
    }

    private String notificationText() {
        Notification n = notification();
        // Null when no pending-action notification is shown.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
