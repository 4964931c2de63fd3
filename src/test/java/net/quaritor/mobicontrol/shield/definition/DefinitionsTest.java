package net.quaritor.mobicontrol.shield.definition;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.KioskSupport;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.ShieldSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Definitions update from the program's start: {@code updatedefinitions} stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void updateDefinitionsStopsAtTheLicenceAndTheDefinitionsServerIsNotAsked() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        ShieldSupport.ServerLog server = new ShieldSupport.ServerLog(injector);
        // Synchronized because the definitions server adds paths from its own thread.
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        HttpServer definitions = ShieldSupport.definitionsServer(app, asked);
        try {
            assertEquals(CommandResult.success(), KioskSupport.script(injector, "updatedefinitions"));
            ShieldSupport.waitFor("server told", () -> server.has(EventType.CUSTOM_MESSAGE,
                    app.getString(StringResourceIds.license_is_not_activated)));
            // Gives any late request to the definitions server time to arrive before checking
            // there were none.
            host.runFor(0.5);

            // An empty list means the server received no requests at all.
            assertEquals("[]", asked.toString());
            // A date of 0 means no update has ever been recorded.
            assertEquals(0L, injector.getInstance(DefinitionStorage.class).getLastDefinitionsUpdateDate().getTime());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails. 0 means it
            // does not wait for open exchanges.
            definitions.stop(0);
        }
    }
}
