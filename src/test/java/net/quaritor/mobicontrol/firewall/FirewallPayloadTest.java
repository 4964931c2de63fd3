package net.quaritor.mobicontrol.firewall;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.enterprise.EnterpriseDevice;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.FirewallPolicy;
import com.google.inject.Injector;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.mdmconfig.SamsungDevice;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Firewall rules from the "Firewall" section and the proxy script commands, on the vendor SDK stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class FirewallPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    /**
     * Every test needs an active admin before a payload runs, so start() returns an injector that
     * already has one.
     */
    private Injector start() {
        Injector injector = AgentHost.injector();
        SamsungDevice.enableAdmin(app, injector);
        return injector;
    }

    private FirewallPolicy firewall() {
        return new EnterpriseDeviceManager(app).getFirewallPolicy();
    }

    private Object device(String key) {
        return EnterpriseDevice.of(app).value(key);
    }

    /**
     * Comparing as sets ignores rule order and duplicates. Only membership is checked.
     */
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void rulesAreAddedReplacedOnReapplyAndRemovedByWipe() throws Exception {
        Injector injector = start();
        Payloads.run(injector, "writeprivateprofstring Firewall Rules Custom\n"
                + "writeprivateprofstring Firewall Allow0 10.0.0.0/8:*\n"
                + "writeprivateprofstring Firewall Deny0 *:25\n"
                + "writeprivateprofstring Firewall Deny1 BAD.example.test:*\n"
                + "apply Firewall");
        // The host from Deny1 is expected in lower case: "BAD.example.test" becomes
        // "bad.example.test".
        Set<String> first = set("10.0.0.0/8:*", "*:25", "bad.example.test:*");
        assertTrue(Payloads.await(injector, 5, () -> Boolean.TRUE.equals(device("firewall.enabled"))
                && first.equals(new HashSet<>(firewall().getIptablesRules()))));

        // the next policy drops a rule: the rules of the last apply are taken out first
        Payloads.run(injector, "writeprivateprofstring Firewall Deny1 *:23\napply Firewall");
        // Deny1 now holds "*:23", so "bad.example.test:*" must be gone. Adding the new rules
        // without first removing the old ones would leave four rules.
        Set<String> next = set("10.0.0.0/8:*", "*:25", "*:23");
        assertTrue(Payloads.await(injector, 5, () -> next.equals(new HashSet<>(firewall().getIptablesRules()))));

        // A wipe message on the bus must remove every rule and switch the firewall off, and needs
        // no "apply".
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        assertTrue(Payloads.await(injector, 5, () -> firewall().getIptablesRules().isEmpty()
                && Boolean.FALSE.equals(device("firewall.enabled"))));
    }

    @Test
    public void proxyCommandsSetTheProxyAndSwitchItAndReportToTheServer() throws Exception {
        Injector injector = start();
        // Server messages are captured from here on, so the three proxy reports below arrive in
        // command order and nothing else arrives.
        List<String> ds = Payloads.captureDsMessages(injector);
        assertTrue(Payloads.run(injector, "setfirewallproxy proxy.example.test 8080").isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> "proxy.example.test:8080".equals(device("firewall.proxy"))));
        assertTrue(Payloads.run(injector, "setfirewallproxystate 1").isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> Boolean.TRUE.equals(device("firewall.proxyEnabled"))));
        assertTrue(Payloads.run(injector, "setfirewallproxystate 0").isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> Boolean.FALSE.equals(device("firewall.proxyEnabled"))));
        // The messages can arrive after the device values change, so the count is awaited before
        // the list is compared.
        assertTrue(Payloads.await(injector, 2, () -> ds.size() >= 3));
        assertEquals(Arrays.asList("Proxy configuration applied to Device: proxy.example.test:8080",
                "Proxy configuration enabled on Device", "Proxy configuration disabled on Device"), ds);

        // A missing port, a port that is not a number, and port 0 must each fail the command, and
        // so must a state command with no argument.
        assertFalse(Payloads.run(injector, "setfirewallproxy proxy.example.test").isSuccessful());
        assertFalse(Payloads.run(injector, "setfirewallproxy proxy.example.test x").isSuccessful());
        assertFalse(Payloads.run(injector, "setfirewallproxy proxy.example.test 0").isSuccessful());
        assertFalse(Payloads.run(injector, "setfirewallproxystate").isSuccessful());
    }

    @Test
    public void rulesModeNoneTakesTheAppliedRulesOutAndSwitchesTheFirewallOff() throws Exception {
        Injector injector = start();
        Payloads.run(injector, "writeprivateprofstring Firewall Rules Custom\n"
                + "writeprivateprofstring Firewall Deny0 *:25\napply Firewall");
        assertTrue(Payloads.await(injector, 5, () -> firewall().getIptablesRules().contains("*:25")));

        // "None" only needs to replace the Rules value. Deny0 is still stored but must not be
        // applied.
        Payloads.run(injector, "writeprivateprofstring Firewall Rules None\napply Firewall");
        assertTrue(Payloads.await(injector, 5, () -> firewall().getIptablesRules().isEmpty()
                && Boolean.FALSE.equals(device("firewall.enabled"))));
    }
}
