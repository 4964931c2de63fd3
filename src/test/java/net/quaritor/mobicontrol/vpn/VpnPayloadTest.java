package net.quaritor.mobicontrol.vpn;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.VpnPolicy;
import android.content.Context;
import com.google.inject.Injector;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateMetadata;
import net.quaritor.mobicontrol.certificate.CertificateUtils;
import net.quaritor.mobicontrol.mdmconfig.SamsungDevice;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** VPN profiles from the "VPN" section through "apply vpn", on the vendor SDK stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class VpnPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private void setDeviceSecure(boolean secure) {
        // A secure device is what the VPN setup needs. With false, the credential store counts as
        // locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(secure);
    }

    private Injector start() {
        Injector injector = AgentHost.injector();
        // The vendor policies act only for an enabled administrator.
        SamsungDevice.enableAdmin(app, injector);
        return injector;
    }

    private VpnPolicy vpn() {
        return new EnterpriseDeviceManager(app).getVpnPolicy();
    }

    private static String profile(int i, String name, String type, String server) {
        String p = "writeprivateprofstring VPN ";
        // An empty server leaves out the ServerAddress line altogether. Example: profile(0,
        // "Office", "P", "vpn.example.test") gives five lines: Name0, Type0, ServerAddress0,
        // Account0 jdoe and Password0 pw.
        return p + "Name" + i + " " + name + "\n" + p + "Type" + i + " " + type + "\n" + (server.isEmpty() ? "" : p + "ServerAddress" + i + " " + server + "\n")
                + p + "Account" + i + " jdoe\n" + p + "Password" + i + " pw\n";
    }

    @Test
    public void pptpAndL2tpProfilesAreCreatedWithDnsAndRoutesAndAnnounced() throws Exception {
        setDeviceSecure(true);
        Injector injector = start();
        List<String> created = new CopyOnWriteArrayList<>();
        // Collects the account names that the agent announces as created.
        injector.getInstance(MessageBus.class).register(VpnIntents.ACCOUNT_CREATED_ACTION,
                m -> created.add(m.getData().getString(VpnIntents.ACCOUNT_NAME_KEY)));

        // AccountCount 2 covers keys with the suffix 0 and 1. Extra keys for a profile carry the
        // same suffix.
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 2\n"
                + profile(0, "Office", "P", "vpn.example.test")
                + "writeprivateprofstring VPN DnsServers0 10.0.0.1;10.0.0.2\n"
                + "writeprivateprofstring VPN DnsDomains0 corp.test\n"
                + "writeprivateprofstring VPN ForwardRoutes0 10.1.0.0/16\n"
                + profile(1, "Lab", "L", "l2tp.example.test")
                + "writeprivateprofstring VPN PSKey1 shared\n"
                + "apply vpn");

        VpnPolicy vpn = vpn();
        assertTrue(Payloads.await(injector, 5, () -> vpn.getId("Office") != null && vpn.getId("Lab") != null));
        assertEquals("PPTP", vpn.getType("Office"));
        // Type L with a PSKey gives L2TP_IPSEC_PSK. Without a PSKey and with certificates it gives
        // L2TP_IPSEC, as the last test shows.
        assertEquals("L2TP_IPSEC_PSK", vpn.getType("Lab"));
        // Semicolon-separated DNS servers become separate entries, in order.
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), vpn.getDnsServers("Office"));
        assertEquals(Arrays.asList("corp.test"), vpn.getDnsDomains("Office"));
        assertEquals(Arrays.asList("10.1.0.0/16"), vpn.getForwardRoutes("Office"));
        assertTrue(Payloads.await(injector, 2, () -> created.containsAll(Arrays.asList("Office", "Lab"))));
    }

    @Test
    public void reapplyUpdatesInPlaceRemovesDroppedProfilesAndWipeRemovesTheRest() throws Exception {
        setDeviceSecure(true);
        Injector injector = start();
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 2\n"
                + profile(0, "Office", "P", "vpn.example.test") + profile(1, "Old", "P", "old.example.test") + "apply vpn");
        VpnPolicy vpn = vpn();
        assertTrue(Payloads.await(injector, 5, () -> vpn.getId("Office") != null && vpn.getId("Old") != null));
        String officeId = vpn.getId("Office");

        // AccountCount 1 drops the profile at suffix 1, "Old", which the apply then removes.
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 1\n"
                + profile(0, "Office", "P", "vpn2.example.test") + "apply vpn");
        assertTrue(Payloads.await(injector, 5, () -> vpn.getId("Old") == null));
        assertEquals("vpn2.example.test", vpn.getServerName("Office"));
        // The same id shows that the profile was changed in place, not removed and created again.
        assertEquals("the profile is updated, not made anew", officeId, vpn.getId("Office"));

        // The wipe message removes the profiles that the payload made.
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        assertTrue(Payloads.await(injector, 5, () -> vpn.getId("Office") == null));
    }

    @Test
    public void lockedCredentialStoreKeepsTheProfilePendingUntilThePasswordIsSet() throws Exception {
        setDeviceSecure(false);
        Injector injector = start();
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 1\n" + profile(0, "Office", "P", "vpn.example.test") + "apply vpn");
        // The condition is never true, so this waits the whole period, giving the apply time to
        // run before absence is checked.
        Payloads.await(injector, 1, () -> false);
        assertNull(vpn().getId("Office"));
        // The profile waits as a credential-storage-unlock pending action.
        assertTrue(injector.getInstance(PendingActionManager.class).hasActionsOfType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK));

        setDeviceSecure(true);
        // Once the device is secure, the password-set message runs the pending profile.
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"));
        assertTrue(Payloads.await(injector, 5, () -> vpn().getId("Office") != null));
    }

    @Test
    public void profileWithoutServerOrWithUnknownTypeIsRejected() throws Exception {
        setDeviceSecure(true);
        Injector injector = start();
        // A profile with no server address is not created.
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 1\n" + profile(0, "Office", "P", "") + "apply vpn");
        Payloads.await(injector, 1, () -> false);
        assertEquals(0, vpn().getVpnList().length);
        // Type Q is not a known type, so no profile by that name appears.
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 1\n" + profile(0, "Office", "Q", "vpn.example.test") + "apply vpn");
        Payloads.await(injector, 1, () -> false);
        assertFalse(Arrays.asList(vpn().getVpnList()).contains("Office"));
    }

    @Test
    public void certificateBasedL2tpProfileCarriesTheImportedCertificates() throws Exception {
        setDeviceSecure(true);
        Injector injector = start();
        // A CA certificate and a PKCS#12 user certificate, imported so the profile can refer to
        // them.
        Payloads.run(injector, "certimport -cert " + copy("ca.cer") + " -ctype cert\ncertimport -cert " + copy("user.p12") + " -ctype p12");
        CertificateDatabase certificates = injector.getInstance(CertificateDatabase.class);
        assertTrue(Payloads.await(injector, 5, () -> certificates.getCertificates().size() >= 2));
        CertificateMetadata ca = null;
        CertificateMetadata user = null;
        // Tells the two certificates apart by the common name of their subject.
        for (CertificateMetadata m : certificates.getCertificates()) {
            if ("Test Root CA".equals(CertificateUtils.getCommonName(m.getSubjectDn()))) {
                ca = m;
            } else if ("Device User".equals(CertificateUtils.getCommonName(m.getSubjectDn()))) {
                user = m;
            }
        }

        // Each certificate is referred to by its issuer DN and serial number. The DN is quoted
        // because it holds spaces.
        Payloads.run(injector, "writeprivateprofstring VPN AccountCount 1\n" + profile(0, "Lab", "L", "l2tp.example.test")
                + "writeprivateprofstring VPN UserCertIssuer0 \"" + user.getIssuerDn() + "\"\n"
                + "writeprivateprofstring VPN UserCertSn0 " + user.getSerialNumber() + "\n"
                + "writeprivateprofstring VPN CaCertIssuer0 \"" + ca.getIssuerDn() + "\"\n"
                + "writeprivateprofstring VPN CaCertSn0 " + ca.getSerialNumber() + "\n"
                + "apply vpn");
        VpnPolicy vpn = vpn();
        assertTrue(Payloads.await(injector, 5, () -> vpn.getId("Lab") != null));
        assertEquals("L2TP_IPSEC", vpn.getType("Lab"));
        assertEquals(user.getAlias(), vpn.getIPSecUserCertificate("Lab"));
        assertEquals(ca.getAlias(), vpn.getIPSecCaCertificate("Lab"));
    }

    private String copy(String name) throws Exception {
        java.io.File file = new java.io.File(app.getFilesDir(), name);
        // The test resources are stored as Base64 text. The MIME decoder accepts line breaks in
        // it.
        try (java.io.InputStream in = getClass().getResourceAsStream("/payloads/" + name + ".b64")) {
            java.nio.file.Files.write(file.toPath(), java.util.Base64.getMimeDecoder().decode(in.readAllBytes()));
        }
        return file.getAbsolutePath();
    }
}
