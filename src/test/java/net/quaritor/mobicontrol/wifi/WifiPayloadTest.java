package net.quaritor.mobicontrol.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import com.google.inject.Injector;
import java.util.ArrayList;
import java.util.List;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wi-Fi profiles: the "Wifi" section sent by the server, then "apply WifiAp"; later applies diff against the saved list. */
@RunWith(RobolectricTestRunner.class)
public class WifiPayloadTest {

    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    private List<String> ssids() {
        List<String> names = new ArrayList<>();
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // Configured SSIDs come back in quotes, hence the "\"Office\"" checks.
            names.add(c.SSID);
        }
        return names;
    }

    @Test
    public void sectionAddsNetworksThenRemovesTheDroppedOneAndWipeRemovesAll() throws Exception {
        Injector injector = AgentHost.injector();
        // Wi-Fi starts off so the check below shows that applying turns it on.
        wifi.setWifiEnabled(false);
        // Office has a password and Guest has none.
        Payloads.run(injector, "writeprivateprofstring Wifi Count 2\n"
                + "writeprivateprofstring Wifi SSID0 Office\nwriteprivateprofstring Wifi M0 2\nwriteprivateprofstring Wifi PW0 secret123\n"
                + "writeprivateprofstring Wifi SSID1 Guest\nwriteprivateprofstring Wifi M1 0\n"
                + "apply WifiAp");
        // The SSID list is the failure message, so a timeout shows what was there.
        assertTrue(ssids().toString(), Payloads.await(injector, 8, () -> ssids().size() == 2));
        assertTrue(ssids().contains("\"Office\""));
        assertTrue(wifi.isWifiEnabled());

        // Guest is kept and Office dropped. The diff against the saved list must remove only
        // Office.
        Payloads.run(injector, "writeprivateprofstring Wifi Count 1\nwriteprivateprofstring Wifi SSID0 Guest\n"
                + "writeprivateprofstring Wifi M0 0\napply WifiAp");
        assertTrue(ssids().toString(), Payloads.await(injector, 5, () -> ssids().size() == 1));
        assertEquals("\"Guest\"", ssids().get(0));

        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        assertTrue(ssids().toString(), Payloads.await(injector, 5, () -> ssids().isEmpty()));
    }

    @Test
    public void sectionWithNoNetworksRemovesThoseAppliedBefore() throws Exception {
        Injector injector = AgentHost.injector();
        Payloads.run(injector, "writeprivateprofstring Wifi Count 1\nwriteprivateprofstring Wifi SSID0 Guest\n"
                + "writeprivateprofstring Wifi M0 0\napply WifiAp");
        assertTrue(ssids().toString(), Payloads.await(injector, 8, () -> ssids().size() == 1));

        // Count 0 is not ignored: it still removes the networks an earlier apply added.
        Payloads.run(injector, "writeprivateprofstring Wifi Count 0\napply WifiAp");
        assertTrue(ssids().toString(), Payloads.await(injector, 5, () -> ssids().isEmpty()));
    }
}
