package net.quaritor.mobicontrol.logconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.google.inject.Injector;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.core.BusProbe;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Config reload: when the device configuration is ready, the Logging section is applied to the application's log file. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    /**
     * Topic on which the probe waits for LOAD_CONFIG after the settings were applied.
     */
    private static final String CONTROL = "net.quaritor.mobicontrol.service.Control";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void theLoggingSectionSetsTheLevelOfTheLogFile() throws Exception {
        Injector injector = AgentHost.injector();
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        Logger logger = injector.getInstance(Logger.class);

        // The new LogEnabled value takes effect only after the reload that follows.
        settings.putValue(SettingsKey.forNameAndKey("Logging", "LogEnabled"), SettingsValue.fromString("0"));
        reload(injector);
        logger.info("marker-info-while-disabled");
        logger.error("marker-error-while-disabled");

        settings.putValue(SettingsKey.forNameAndKey("Logging", "LogEnabled"), SettingsValue.fromString("1"));
        reload(injector);
        logger.debug("marker-debug-while-enabled");
        logger.info("marker-info-while-enabled");
        logger.error("marker-error-while-enabled");

        // installer.log in the application's private logs folder.
        File log = new File(app.getDir("logs", Context.MODE_PRIVATE), "installer.log");
        // Writing can lag behind the calls. This polls up to 5 seconds for the last marker before
        // the whole file is read.
        assertTrue(BusProbe.until(host, injector, 5, () -> read(log).contains("marker-error-while-enabled")));
        String text = read(log);
        assertTrue(text.contains("marker-error-while-disabled"));
        assertFalse("LogEnabled=0 leaves errors only", text.contains("marker-info-while-disabled"));
        assertTrue(text.contains("marker-info-while-enabled"));
        assertFalse("LogEnabled=1 logs from info up", text.contains("marker-debug-while-enabled"));
    }

    private void reload(Injector injector) throws InterruptedException {
        // The probe listens before the message is sent, so a quick reply cannot be missed.
        BusProbe probe = BusProbe.on(injector, CONTROL);
        injector.getInstance(MessageBus.class).sendMessage(
                Message2.create("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"));
        Message2 done = probe.await(host, injector, CONTROL, 5);
        assertNotNull("LOAD_CONFIG is sent after the settings were applied", done);
    }

    /**
     * A missing or unreadable file reads as "", so polling goes on instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
