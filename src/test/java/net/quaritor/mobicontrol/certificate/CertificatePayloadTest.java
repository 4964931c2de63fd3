package net.quaritor.mobicontrol.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import com.google.inject.Injector;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Certificates: "certimport" of DER and PKCS12 files, pending while the credential store is locked, "certdelete". */
@RunWith(RobolectricTestRunner.class)
public class CertificatePayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void setDeviceSecure(boolean secure) {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(secure);
    }

    private String copy(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // kept as Base64 text: the build filters test resources, which would spoil binary files
        try (InputStream in = getClass().getResourceAsStream("/payloads/" + name + ".b64")) {
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(in.readAllBytes()));
        }
        return file.getAbsolutePath();
    }

    private static CertificateMetadata find(Injector injector, String issuerCn) {
        for (CertificateMetadata m : injector.getInstance(CertificateDatabase.class).getCertificates()) {
            if (issuerCn.equals(CertificateUtils.getCommonName(m.getIssuerDn()))) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void derCertificateIsInstalledThroughTheSystemInstallerAndListedInTheInventory() throws Exception {
        setDeviceSecure(true);
        Injector injector = AgentHost.injector();
        CommandResult result = Payloads.run(injector, "certimport -cert " + copy("ca.cer") + " -ctype cert");

        assertTrue(result.isSuccessful());
        CertificateMetadata row = find(injector, "Test Root CA");
        assertNotNull("row in certificate_inventory", row);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("net.quaritor.mobicontrol.CERTIFICATE_INSTALL", started.getAction());

        // the same certificate again is not listed twice
        Payloads.run(injector, "certimport -cert " + copy("ca.cer"));
        int rows = 0;
        for (CertificateMetadata m : injector.getInstance(CertificateDatabase.class).getCertificates()) {
            rows += m.getSerialNumber().equals(row.getSerialNumber()) ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void pkcs12WaitsWhileTheStoreIsLockedAndInstallsOnceThePasswordIsSet() throws Exception {
        setDeviceSecure(false);
        Injector injector = AgentHost.injector();
        // the server's certificate policy id: pending certificates are kept only while a policy is in force
        CommandResult result = Payloads.run(injector, "writeprivateprofstring Info CId 7\n"
                + "certimport -cert " + copy("user.p12") + " -ctype p12");

        assertFalse(result.isSuccessful());
        List<PendingCertificate> pending = injector.getInstance(PendingCertificateStore.class).listPendingCerts();
        assertEquals(1, pending.size());
        assertTrue(injector.getInstance(PendingActionManager.class).hasActionsOfType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK));
        assertEquals(null, find(injector, "Device User"));

        setDeviceSecure(true);
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"));
        assertTrue(Payloads.await(injector, 5, () -> find(injector, "Device User") != null
                && injector.getInstance(PendingCertificateStore.class).listPendingCerts().isEmpty()));
    }

    @Test
    public void unreadableFileAndMissingArgumentsFail() throws Exception {
        Injector injector = AgentHost.injector();
        assertFalse(Payloads.run(injector, "certimport -cert " + app.getFilesDir() + "/none.cer").isSuccessful());
        assertFalse(Payloads.run(injector, "certimport").isSuccessful());
        assertFalse(Payloads.run(injector, "certdelete -issuer").isSuccessful());
    }
}
