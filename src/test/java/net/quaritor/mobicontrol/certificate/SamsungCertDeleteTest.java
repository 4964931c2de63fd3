package net.quaritor.mobicontrol.certificate;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.enterprise.EnterpriseDevice;
import android.content.Context;
import com.google.inject.Injector;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "certimport" and "certdelete" on the vendor SDK stand-in device: the certificates go into and out of its SecurityPolicy store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class SamsungCertDeleteTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This runs after every test, failing ones included, so this test's SamsungApp state does not
     * reach the next test.
     */
    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private String copy(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/payloads/" + name + ".b64")) {
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(in.readAllBytes()));
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns an empty map while the device holds no certificates.security value, so callers need
     * no null check.
     */
    private Map<String, ?> store() {
        Map<String, ?> entries = EnterpriseDevice.of(app).value("certificates.security");
        return entries == null ? Map.of() : entries;
    }

    private static CertificateMetadata find(Injector injector, String issuerCn) {
        for (CertificateMetadata m : injector.getInstance(CertificateDatabase.class).getCertificates()) {
            if (issuerCn.equals(CertificateUtils.getCommonName(m.getIssuerDn()))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns true when any alias starts with the prefix, and false for an empty store.
     */
    private static boolean hasPrefix(Map<String, ?> store, String prefix) {
        for (String alias : store.keySet()) {
            if (alias.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void importedCaAndUserCertificatesAreDeletedFromTheStoreAndTheInventory() throws Exception {
        // The device is marked secure before the injector exists, so the agent sees it that way
        // from its start.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Injector injector = AgentHost.injector();
        // Both imports go in one script, one command per line.
        assertTrue(Payloads.run(injector, "certimport -cert " + copy("ca.cer") + " -ctype cert\n"
                + "certimport -cert " + copy("user.p12") + " -ctype p12").isSuccessful());
        // The imports finish later, so the test waits until both certificates are in the
        // inventory.
        assertTrue(Payloads.await(injector, 5, () -> find(injector, "Test Root CA") != null && find(injector, "Device User") != null));
        // Passing the alias list as the message shows the actual aliases on failure. The PKCS12
        // file adds both a certificate and a key entry.
        assertTrue(store().keySet().toString(), hasPrefix(store(), "CACERT_") && hasPrefix(store(), "USRCERT_")
                && hasPrefix(store(), "USRPKEY_"));

        CertificateMetadata ca = find(injector, "Test Root CA");
        // The quotes keep the issuer name, which has a space, as one argument.
        assertTrue(Payloads.run(injector, "certdelete -issuer \"Test Root CA\" -sn " + ca.getSerialNumber()).isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> find(injector, "Test Root CA") == null));
        // Only the CA alias must be gone here; the user entries remain until the next delete.
        assertFalse(store().keySet().toString(), hasPrefix(store(), "CACERT_"));

        CertificateMetadata user = find(injector, "Device User");
        assertNotNull(user);
        Payloads.run(injector, "certdelete -issuer \"" + CertificateUtils.getCommonName(user.getIssuerDn()) + "\" -sn " + user.getSerialNumber());
        assertTrue(Payloads.await(injector, 5, () -> find(injector, "Device User") == null));
        // After both deletes no alias at all is left, key entries included.
        assertEquals(store().keySet().toString(), 0, store().size());

        // an unknown certificate leaves the store as it is
        Payloads.run(injector, "certdelete -issuer \"Test Root CA\" -sn 01");
        // The CA is already gone, so deleting an unknown serial must not bring anything back.
        assertNull(find(injector, "Test Root CA"));
    }
}
