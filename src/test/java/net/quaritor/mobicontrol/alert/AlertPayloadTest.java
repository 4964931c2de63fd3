package net.quaritor.mobicontrol.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.inject.Injector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.dsmessage.ServerMessage;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.TimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alert rules from the "Alert" section: "__reloadalertschedules" schedules them; a rule whose condition holds alerts the server. */
@RunWith(RobolectricTestRunner.class)
public class AlertPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    private void battery(int level) {
        // A sticky broadcast reaches receivers registered later, too. With scale 100 the level is
        // a percentage, so 12 reads as 12%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
    }

    /**
     * The server's "Alert" section: a schedule that first runs in two seconds, then each period; custom data items 7
     * (battery level) and 8 (device name); and the given rules. Written as settings: a script line would expand the
     * %macros% of the expressions before they are stored.
     */
    private static void alertSection(Injector injector, int periodSeconds, String... rules) {
        // Wall-clock time, because the file times below are computed from epoch milliseconds.
        long now = System.currentTimeMillis();
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // The value is "start,end,period". The start is now + 2 000 ms, the end is now + 3 * 3 600
        // 000 ms (three hours), and the period is in seconds.
        settings.putValue(SettingsKey.forNameAndKey("Alert", "S0"), SettingsValue.fromString(TimeUtils.millisToFileTime(now + 2_000)
                + "," + TimeUtils.millisToFileTime(now + 3 * 3_600_000) + "," + periodSeconds));
        settings.putValue(SettingsKey.forNameAndKey("Alert", "I7"), SettingsValue.fromString("EX=%battery%"));
        settings.putValue(SettingsKey.forNameAndKey("Alert", "I8"), SettingsValue.fromString("EX=%mcdevicename%"));
        // Rules come as name/value pairs, with the name at even indexes. An odd count throws on
        // rules[i + 1].
        for (int i = 0; i < rules.length; i += 2) {
            settings.putValue(SettingsKey.forNameAndKey("Alert", rules[i]), SettingsValue.fromString(rules[i + 1]));
        }
    }

    private static List<String> captureAlerts(Injector injector) {
        // CopyOnWriteArrayList, because the listener adds from the bus while the test thread
        // reads.
        List<String> bodies = new CopyOnWriteArrayList<>();
        injector.getInstance(MessageBus.class).register("net.quaritor.mobicontrol.dsNotification.alert", m -> {
            Parcelable item = m.getData().getParcelable(ServerMessage.MESSAGE_KEY);
            // The body is taken as the first string the parcelable writes. The position has to be
            // reset to 0 before reading.
            Parcel parcel = Parcel.obtain();
            item.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            bodies.add(parcel.readString());
            parcel.recycle();
        });
        return bodies;
    }

    @Test
    public void ruleWhoseConditionHoldsSendsTheAlertToTheServer() throws Exception {
        // The level is broadcast before launch, so it is already there when the rule is first
        // evaluated.
        battery(12);
        // Closing the session ends the fake server even when an assertion fails.
        try (ServerSession server = new ServerSession("expect 22 60", "error 0", "wait 40")) {
            server.writeSetup();
            host.launch();
            Injector injector = AgentHost.injector();
            // battery below 20
            alertSection(injector, 3600, "R1", "SEQ=5;AS=0;DEF=`ID1=7;OPR1=2;VAL1=20`");
            // Writing the settings only stores the rules. The reload is what schedules them.
            assertTrue(Payloads.run(injector, "__reloadalertschedules").isSuccessful());
            // The first run is due 2 s after the section is written. Up to 60 steps of 0.5 s give
            // it 30 s of host time.
            for (int i = 0; i < 60 && server.received(27).isEmpty(); i++) {
                host.runFor(0.5);
            }
            List<BinaryBuffer> notes = server.received(27);
            // The server log is the failure message, to show what was exchanged.
            assertEquals(server.log(), 1, notes.size());
            BinaryBuffer note = notes.get(0);
            assertEquals("an alert notification", 5, note.readInt());
            // These fields are read only to move the buffer to the body, so the reads must follow
            // the order in which the notification is written.
            note.readInt(); // event type
            note.readInt(); // level
            note.readString(); // device id
            note.readString(); // text
            KeyValueStore body = new KeyValueStore(note.readString());
            assertEquals("1", body.getString("RID"));
            assertEquals("5", body.getString("SEQ"));
            // Item 7 is the battery item, and V0 is the level 12 set by battery(12).
            assertEquals("7", body.getString("I0"));
            assertEquals("12", body.getString("V0"));
        }
    }

    @Test
    public void onlyTheDefinitionsThatHoldAreReportedAndReloadDropsRemovedRules() throws Exception {
        battery(50);
        Injector injector = AgentHost.injector();
        // Registered before the section and the reload, so the first alert can't be missed.
        List<String> alerts = captureAlerts(injector);
        // The device name becomes Dev1, so R1's second definition (== Dev2) doesn't hold.
        Payloads.run(injector, "writeprivateprofstring Device DeviceName Dev1");
        // A 2-second period, so several runs fall inside the windows checked below.
        alertSection(injector, 2,
                // battery > 20 holds, device name == Dev2 does not
                "R1", "SEQ=5;AS=0;DEF=`ID1=7;OPR1=0;VAL1=20;ID2=8;OPR2=1;VAL2=Dev2`",
                // battery == 50 would hold, but the rule has no stored schedule
                "R2", "SEQ=6;AS=9;DEF=`ID1=7;OPR1=1;VAL1=50`");
        Payloads.run(injector, "__reloadalertschedules");
        // Up to 40 steps of 0.25 s, which is 10 s of host time.
        for (int i = 0; i < 40 && alerts.isEmpty(); i++) {
            host.runFor(0.25);
        }
        KeyValueStore body = new KeyValueStore(alerts.get(0));
        assertEquals("1", body.getString("RID"));
        assertEquals("5", body.getString("SEQ"));
        assertEquals("7", body.getString("I0"));
        assertEquals("50", body.getString("V0"));
        // Only definitions that held are listed, so there is no I1 for the device-name item.
        assertEquals(null, body.getString("I1"));

        // the rule is withdrawn: a reload cancels its schedule
        Payloads.run(injector, "writeprivateprofstring Alert R1\n__reloadalertschedules");
        // The count is taken after the reload. With a 2-second period, 5 s would hold at least two
        // runs if the schedule had survived.
        int sent = alerts.size();
        host.runFor(5);
        assertEquals(sent, alerts.size());
    }
}
