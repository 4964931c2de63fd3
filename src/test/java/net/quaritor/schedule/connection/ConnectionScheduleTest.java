package net.quaritor.schedule.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import com.google.inject.Injector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.quaritor.comm.TestServer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Connection schedule (Comm.ConnMode 1, Schedules.Schd<i>): connect and disconnect on the schedule's alarms. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScheduleTest {

    /**
     * Alarm actions are Scheduler.ACTION followed by these ids (see alarmFor).
     */
    private static final String CONNECT = ScheduleFactory.class.getName() + ".connection";
    private static final String DISCONNECT = ScheduleFactory.class.getName() + ".disconnection";

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    private final TestServer server;

    public ConnectionScheduleTest() throws Exception {
        server = new TestServer().pumping(host);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void insideTheWindowConnectsAndTheAlarmsDisconnectAndConnectAgain() throws Exception {
        Injector injector = AgentHost.injector();
        DateTime now = new DateTime(injector.getInstance(Clock.class).now());
        int hour = now.getHourOfDay();
        // The window runs from this hour's start to one or two hours later. At 23 only one hour
        // fits, so it ends at 24:00. At 14:xx the window is 14:00-16:00, leaving at least an hour.
        int hours = hour < 23 ? 2 : 1; // a margin before the window ends
        schedule(injector, String.format("DAILY,%02d:00-%02d:00", hour, hour + hours));
        server.start(injector);

        // Start of the current hour. Disconnect is due at the window's end, and the next connect
        // at this hour tomorrow.
        DateTime hourStart = now.withTimeAtStartOfDay().plusHours(hour);
        ShadowAlarmManager.ScheduledAlarm disconnect = alarmFor(DISCONNECT);
        ShadowAlarmManager.ScheduledAlarm connect = alarmFor(CONNECT);
        assertEquals("disconnect at the window's end", hourStart.plusHours(hours).getMillis(), disconnect.getTriggerAtMs());
        assertEquals("connect at the next day's start", hourStart.plusDays(1).getMillis(), connect.getTriggerAtMs());

        // Firing the alarm runs its intent now, independent of the clock.
        alarms.fireAlarm(disconnect);
        assertTrue("the disconnect alarm hangs up", server.closedByAgent(10));
        // every connect check reloads the schedule, so the alarm is set anew
        connect = alarmFor(CONNECT);
        assertEquals(hourStart.plusDays(1).getMillis(), connect.getTriggerAtMs());
        alarms.fireAlarm(connect);
        assertTrue("the connect alarm connects", server.connectedAgain(10));
        server.expect(22, 10);
        assertNotNull("the next connect is set", alarmFor(CONNECT));
    }

    @Test
    public void outsideTheWindowTheAgentDoesNotConnect() throws Exception {
        Injector injector = AgentHost.injector();
        // The window is two hours ahead and 30 minutes long, so now is outside it. The modulo
        // wraps 23 to 1.
        int other = (new DateTime(injector.getInstance(Clock.class).now()).getHourOfDay() + 2) % 24;
        schedule(injector, String.format("DAILY,%02d:00-%02d:30", other, other));
        // Registered without start, then connect is asked for explicitly. The schedule alone has
        // to stop it.
        server.register(injector);
        TestServer.connect(injector);
        assertFalse("no connection outside the window", server.connectedAgain(3));
        assertNotNull("the connect alarm is set", alarmFor(CONNECT));
    }

    @Test
    public void anUnreadableScheduleFallsBackToMode0WithAnAlertAndConnects() throws Exception {
        Injector injector = AgentHost.injector();
        BlockingQueue<Message2> alerts = new LinkedBlockingQueue<>();
        // Listen before start so the alert raised during startup is not missed.
        injector.getInstance(MessageBus.class).register("net.quaritor.mobicontrol.dsNotification.event_log", alerts::add);
        // Hour 25 cannot be read. The agent must switch Comm.ConnMode to 0, alert, and connect.
        schedule(injector, "DAILY,25:00-26:00");
        server.start(injector);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals(0, (int) settings.getValue(SettingsKey.parse("Comm.ConnMode")).getInteger().get());
        assertNotNull("the server is told", alerts.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void onRequestModeConnectsOnlyWhenForcedAndHangsUpOnAConfigurationReload() throws Exception {
        Injector injector = AgentHost.injector();
        // Mode 2 connects only on request: connect without -F fails and with -F succeeds.
        TestServer.put(injector.getInstance(SettingsStorage.class), "Comm", "ConnMode", "2");
        server.register(injector);
        TestServer.connect(injector);
        assertFalse("no connection of its own", server.connectedAgain(2));
        assertFalse(net.quaritor.mobicontrol.core.Commands.run(injector, "connect").isSuccessful());
        assertTrue(net.quaritor.mobicontrol.core.Commands.run(injector, "connect", "-F").isSuccessful());
        server.accept(10);
        server.expect(22, 10);
        // A configuration reload must end the forced connection.
        injector.getInstance(MessageBus.class).sendMessage(net.quaritor.mobicontrol.servicecontroller.ServiceCommand.LOAD_CONFIG.asMessage());
        assertTrue("the reload hangs up", server.closedByAgent(10));
    }

    /**
     * Sets mode 1 with Schd1. Callers call this before start or connect so the agent reads it
     * then.
     */
    private static void schedule(Injector injector, String schedule) {
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        TestServer.put(settings, "Comm", "ConnMode", "1");
        TestServer.put(settings, "Schedules", "Schd1", schedule);
    }

    /**
     * Returns the first alarm whose saved intent has this action. Throws when none matches, never
     * returns null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ((Scheduler.ACTION + id).equals(intent.getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + id);
    }
}
