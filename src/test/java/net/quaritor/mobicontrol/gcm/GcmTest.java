package net.quaritor.mobicontrol.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import com.google.android.gcm.GCMRegistrar;
import com.google.inject.Injector;
import java.io.File;
import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scripts pushed through the push-messaging service: registration at start, then a push runs its script lines. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    /**
     * The agent's pending work is settled first, so a registration result that was just broadcast
     * has reached the settings.
     */
    private String regIdSetting(Injector injector) {
        AgentHost.settle(injector);
        return injector.getInstance(SettingsStorage.class).getValue(AgentConstants.GCM_REG_ID_SETTING).getString().orNull();
    }

    @Test
    public void startRegistersAndAPushRunsItsScriptLines() throws Exception {
        host.launch();
        Injector injector = AgentHost.injector();
        // This gives registration time to complete before the registrar's id is compared with the
        // stored setting.
        host.runFor(2);

        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse("the registrar issued an id", regId.isEmpty());
        assertEquals(regId, regIdSetting(injector));

        File sd = Environment.getExternalStorageDirectory();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("script", "mkdir %sdcard%gcmA|md %sdcard%gcmB");
        app.sendBroadcast(push);
        host.runFor(2);
        assertTrue(new File(sd, "gcmA").isDirectory());
        assertTrue(new File(sd, "gcmB").isDirectory());
    }

    @Test
    public void registrationErrorsAreKeptAsTheirCodes() throws Exception {
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);

        // Errors are stored in place of an id: ACCOUNT_MISSING becomes "-3", and any other error
        // becomes "-1".
        host.perform("broadcast com.google.android.c2dm.intent.REGISTRATION error=ACCOUNT_MISSING");
        host.runFor(1);
        assertEquals("-3", regIdSetting(injector));

        host.perform("broadcast com.google.android.c2dm.intent.REGISTRATION error=SOMETHING_ELSE");
        host.runFor(1);
        assertEquals("service disabled", "-1", regIdSetting(injector));

        // An unregistration also stores "-1", and it clears the registrar's own state as well.
        host.perform("broadcast com.google.android.c2dm.intent.REGISTRATION unregistered=x");
        host.runFor(1);
        assertEquals("-1", regIdSetting(injector));
        assertFalse(GCMRegistrar.isRegistered(app));
    }
}
