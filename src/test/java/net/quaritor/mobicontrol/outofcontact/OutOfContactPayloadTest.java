package net.quaritor.mobicontrol.outofcontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.inject.Injector;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.time.Duration;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Out of contact: "apply startconnectiondetect" runs the configured script once the agent stays disconnected for the delay. */
@RunWith(RobolectricTestRunner.class)
public class OutOfContactPayloadTest {

    /**
     * The Test/Ran setting that ooc.txt writes. It is null while unset or after being cleared.
     */
    private static String ran(Injector injector) {
        return injector.getInstance(SettingsStorage.class).getValue(SettingsKey.forNameAndKey("Test", "Ran")).getString().orNull();
    }

    private static void connection(Injector injector, String state) {
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", state));
        AgentHost.settle(injector);
    }

    /**
     * Advancing the main looper fires whatever fell due in that time. The host pump then runs the
     * work it started.
     */
    private static void passMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        new Launcher.Host(RuntimeEnvironment.getApplication()).pump();
    }

    @Test
    public void scriptRunsAfterTheDelayWhileDisconnectedAndNotWhenConnectedAgain() throws Exception {
        Injector injector = AgentHost.injector();
        // ooc.txt sits in the base path, where the AdvAction1 entry names it. Running it sets
        // Test/Ran to yes.
        try (Writer out = new FileWriter(new File(injector.getInstance(DeviceEnvironment.class).getBasePath(), "ooc.txt"))) {
            out.write("writeprivateprofstring Test Ran yes\n");
        }
        // The asserts below need the delay to fall between 3 and 6 minutes of disconnection.
        Payloads.run(injector, "writeprivateprofstring AdvSec AdvActionCount 1\n"
                + "writeprivateprofstring AdvSec AdvAction1 \"0|5,0|ooc.txt\"\napply startconnectiondetect");

        connection(injector, "DISCONNECTED");
        passMinutes(3);
        assertEquals("not before the delay", null, ran(injector));
        passMinutes(3);
        // The script runs asynchronously, so its work is settled before it is checked.
        AgentHost.settle(injector);
        assertEquals("yes", ran(injector));

        // connected again: the alarm is gone
        Payloads.run(injector, "writeprivateprofstring Test Ran");
        connection(injector, "CONNECTED");
        // Far past the delay. Nothing may run once the connection is back.
        passMinutes(10);
        assertEquals(null, ran(injector));
    }
}
