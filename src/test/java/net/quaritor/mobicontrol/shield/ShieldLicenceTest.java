package net.quaritor.mobicontrol.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.EngineLicenseManager;
import com.obdator.engine.Scanner;
import com.obdator.engine.UrlChecker;
import com.obdator.licensing.LicenseService;
import com.obdator.secureweb.client.SecureWeb;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommands;
import net.quaritor.mobicontrol.shield.activation.LicenseState;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.webfilter.WebFilterLicenseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shield from the program's start. The licence service refuses every key, so each job is run up to its licence
 * check: activation is refused and reported, and what stands behind the check does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldLicenceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);
    private final List<Message2> toServer = new CopyOnWriteArrayList<>();
    private Injector injector;

    private CommandResult script(String... words) {
        // The first word names a command in the map bound with @ScriptCommands; the rest are its
        // arguments. An unknown name gives null here, and the resulting exception ends up as an
        // AssertionError.
        Map<String, Command> commands = injector.getInstance(Key.get(new TypeLiteral<Map<String, Command>>() {}, ScriptCommands.class));
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            CommandResult result = commands.get(words[0]).execute(args);
            // Settles after each command, so its effects are visible to the checks that follow.
            AgentHost.settle(injector);
            return result;
        } catch (Exception e) {
            // An exception from a command fails the test instead of becoming a result.
            throw new AssertionError(e);
        }
    }

    private void start() throws Exception {
        host.launch();
        injector = AgentHost.injector();
        // The listener is registered only after start-up has run for a while, so messages from
        // start-up are not recorded.
        host.runFor(0.5);
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.dsNotification.event_log", toServer::add);
    }

    @Test
    public void licenceKeysGoToTheLicenceServiceAndTheRefusalIsStored() throws Exception {
        start();
        // Requests to the licence service accumulate, so only those after this count belong to
        // this test.
        int before = LicenseService.getRequests().size();

        assertEquals(CommandResult.failure(), script("__antiviruslicense", "AV-KEY-1"));
        assertEquals(CommandResult.failure(), script("__webfilterlicense", "WF-KEY-1"));

        // With the antivirus key sent first, this is its request and the web filter's follows:
        // ENGINE, then SECURE_WEB.
        List<LicenseService.Request> asked = LicenseService.getRequests().subList(before, LicenseService.getRequests().size());
        assertEquals(2, asked.size());
        assertEquals(LicenseService.Product.ENGINE, asked.get(0).getProduct());
        assertEquals("AV-KEY-1", asked.get(0).getKey());
        assertEquals(LicenseService.Product.SECURE_WEB, asked.get(1).getProduct());
        AntivirusLicenseStorage av = injector.getInstance(AntivirusLicenseStorage.class);
        WebFilterLicenseStorage wf = injector.getInstance(WebFilterLicenseStorage.class);
        assertEquals(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY, av.getState().get());
        assertEquals(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY, wf.getState().get());
        // A refused key leaves the state at an error and no key stored.
        assertFalse("a refused key is not kept", av.getLicenseKey().isPresent());
        assertFalse(wf.getLicenseKey().isPresent());
    }

    @Test
    public void scanAndDefinitionUpdatesStopAtTheLicenceCheck() throws Exception {
        start();
        script("__antiviruslicense", "AV-KEY-1");

        // The scan command reports success even without a licence; the refusal reaches the server
        // only as a message.
        assertEquals(CommandResult.success(), script("malwarescan"));
        host.runFor(0.5);
        AgentHost.settle(injector);
        String warning = app.getString(net.quaritor.mobicontrol.resources2.StringResourceIds.license_is_not_activated);
        boolean told = false;
        for (Message2 m : toServer) {
            // The text is read as the first string the parcelable writes; a change in its write
            // order breaks this check.
            android.os.Parcel p = android.os.Parcel.obtain();
            ((android.os.Parcelable) m.getExtras().getParcelable("message")).writeToParcel(p, 0);
            p.setDataPosition(0);
            told |= warning.equals(p.readString());
            p.recycle();
        }
        assertTrue("the server is told the licence is not activated", told);

        // behind the check: the engine itself refuses to scan, and the protection service does not run
        try {
            // The engine checks the licence itself, so a direct call must throw as well.
            Scanner.startScan(app, null);
            fail("scan ran without a licence");
        } catch (EngineLicenseManager.WRLicenseManagerLicenseCheckFailure expected) {
            // the check stays in force
        }
        assertFalse(host.hasService(ActiveProtectionService.class));
    }

    @Test
    public void webFilterStopsAtTheLicenceCheckAndTheLookupAddressIsASetting() throws Exception {
        start();
        script("__webfilterlicense", "WF-KEY-1");

        // what the filter would register with the external browser app stops at its licence check
        try {
            SecureWeb.register(app, null);
            fail("the secure web client registered without a licence");
        } catch (RuntimeException expected) {
            // licence check failure
        }
        // The lookup address comes from settings and points at localhost, so no outside lookup
        // service is called.
        assertTrue(UrlChecker.getLookupAddress(app).startsWith("http://localhost/"));
    }
}
