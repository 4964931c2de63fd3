package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.enterprise.EnterpriseDevice;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Browser settings from the "Browser" section through "apply Browser", on the vendor SDK stand-in device (MDM 4.0.1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class BrowserPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private Object device(String key) {
        return EnterpriseDevice.of(app).value(key);
    }

    @Test
    public void settingsAndProxyAreAppliedAndWipeRestoresTheDefaults() throws Exception {
        Injector injector = AgentHost.injector();
        // Each line sets one key of the Browser section. 0 and 1 arrive on the device as false and
        // true.
        assertTrue(Payloads.run(injector, "writeprivateprofstring Browser Autofill 0\n"
                + "writeprivateprofstring Browser Cookies 0\nwriteprivateprofstring Browser Javascript 1\n"
                + "writeprivateprofstring Browser Popups 0\nwriteprivateprofstring Browser ForceFraudWarning 1\n"
                + "writeprivateprofstring Browser HttpProxy proxy.example.test:3128\n"
                + "apply Browser").isSuccessful());
        // Only the proxy is awaited. The other values are then read at once, so they are expected
        // to be applied along with it.
        assertTrue(Payloads.await(injector, 5, () -> "proxy.example.test:3128".equals(device("browser.httpProxy"))));
        assertEquals(Boolean.FALSE, device("browser.autoFill"));
        assertEquals(Boolean.FALSE, device("browser.cookies"));
        assertEquals(Boolean.TRUE, device("browser.javaScript"));
        assertEquals(Boolean.FALSE, device("browser.popups"));
        assertEquals(Boolean.TRUE, device("browser.fraudWarning"));

        // Wipe restores the defaults: autofill and popups on, fraud warning off, no proxy.
        assertTrue(Payloads.run(injector, "apply Browser wipe").isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> device("browser.httpProxy") == null));
        assertEquals(Boolean.TRUE, device("browser.autoFill"));
        assertEquals(Boolean.TRUE, device("browser.popups"));
        assertEquals(Boolean.FALSE, device("browser.fraudWarning"));
    }

    @Test
    public void missingOrUnreadableValuesFallBackToTheDefaults() throws Exception {
        Injector injector = AgentHost.injector();
        // An unreadable value falls back to its default, here true for cookies. Keys never written
        // get defaults too: no fraud warning, no proxy.
        Payloads.run(injector, "writeprivateprofstring Browser Cookies maybe\napply Browser");
        // Awaits only that cookies were written at all, since the expected value equals the
        // default.
        assertTrue(Payloads.await(injector, 5, () -> device("browser.cookies") != null));
        assertEquals(Boolean.TRUE, device("browser.cookies"));
        assertEquals(Boolean.FALSE, device("browser.fraudWarning"));
        assertNull(device("browser.httpProxy"));
    }
}
