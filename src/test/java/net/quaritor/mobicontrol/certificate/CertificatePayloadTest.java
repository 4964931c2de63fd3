package net.quaritor.mobicontrol.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.security.KeyChain;
import com.google.inject.Injector;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import net.quaritor.mobicontrol.ui.GenericAndroidCertInstallerActivity;
import net.quaritor.mobicontrol.util.KeyValueStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Certificates on a plain device: "certimport" of DER and PKCS12 files through the system's install screen, "certdelete". */
@RunWith(RobolectricTestRunner.class)
public class CertificatePayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by installScreen, so a test must call that before it can deliver a result to the
     * installer.
     */
    private Activity installer;

    /**
     * Writes the decoded resource into the app's files folder and returns its absolute path. A
     * resource missing from /payloads fails at readAllBytes.
     */
    private String copy(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // kept as Base64 text: the build filters test resources, which would spoil binary files
        try (InputStream in = getClass().getResourceAsStream("/payloads/" + name + ".b64")) {
            // The MIME decoder skips line breaks, so wrapped Base64 text decodes as one block.
            Files.write(file.toPath(), Base64.getMimeDecoder().decode(in.readAllBytes()));
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the first inventory row whose issuer common name matches, or null when none does.
     */
    private static CertificateMetadata find(Injector injector, String issuerCn) {
        for (CertificateMetadata m : injector.getInstance(CertificateDatabase.class).getCertificates()) {
            // equals is called on the argument, so a row without a common name is skipped rather
            // than throwing.
            if (issuerCn.equals(CertificateUtils.getCommonName(m.getIssuerDn()))) {
                return m;
            }
        }
        return null;
    }

    /** Runs the script's "certimport", opens the activity it starts and returns the system install screen it asks for. */
    private IntentForResult installScreen(Injector injector, String file, String type) throws Exception {
        assertTrue(Payloads.run(injector, "certimport -cert " + copy(file) + " -ctype " + type).isSuccessful());
        // This takes the started intent off the queue, so a second call sees only later starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("net.quaritor.mobicontrol.CERTIFICATE_INSTALL", started.getAction());
        // setup() drives the activity through create, start and resume, and it asks for the
        // install screen during these.
        installer = Robolectric.buildActivity(GenericAndroidCertInstallerActivity.class, started).setup().get();
        IntentForResult screen = shadowOf(installer).getNextStartedActivityForResult();
        // The expected action comes from KeyChain itself, so it stays right on any platform level.
        assertEquals(KeyChain.createInstallIntent().getAction(), screen.intent.getAction());
        return screen;
    }

    /**
     * Returns the CERT1 entry the store reports to device info, or null when it reports none.
     */
    private static String deviceInfoCert(Injector injector) throws Exception {
        KeyValueStore info = new KeyValueStore();
        injector.getInstance(NotifyingCertificateStore.class).add(info);
        return info.getValues().containsKey("CERT1") ? info.getString("CERT1") : null;
    }

    @Test
    public void certificateIsInstalledWhenTheUserAcceptsTheSystemInstallScreen() throws Exception {
        Injector injector = AgentHost.injector();
        IntentForResult screen = installScreen(injector, "ca.cer", "cert");
        // Until the user answers the install screen, nothing is written to the inventory.
        assertEquals(null, find(injector, "Test Root CA"));

        // RESULT_OK stands for the user accepting the system screen.
        shadowOf(installer).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertNotNull("row in certificate_inventory", find(injector, "Test Root CA"));
        assertTrue(deviceInfoCert(injector).contains("Test Root CA"));
        // An accepted install leaves no certificate waiting.
        assertTrue(injector.getInstance(PendingCertificateStore.class).listPendingCerts().isEmpty());
    }

    @Test
    public void certificateStaysUninstalledWhenTheUserCancels() throws Exception {
        Injector injector = AgentHost.injector();
        IntentForResult screen = installScreen(injector, "user.p12", "p12");

        shadowOf(installer).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // A cancel finishes the installer without installing anything.
        assertTrue(installer.isFinishing());
        assertEquals(null, find(injector, "Device User"));
        assertEquals(null, deviceInfoCert(injector));
    }

    @Test
    public void unreadableFileAndMissingArgumentsFail() throws Exception {
        Injector injector = AgentHost.injector();
        // These are a file that does not exist, a command with no arguments and a file that is not
        // a certificate.
        assertFalse(Payloads.run(injector, "certimport -cert " + app.getFilesDir() + "/none.cer").isSuccessful());
        assertFalse(Payloads.run(injector, "certimport").isSuccessful());
        Files.write(new File(app.getFilesDir(), "bad.cer").toPath(), "not a certificate".getBytes());
        assertFalse(Payloads.run(injector, "certimport -cert " + app.getFilesDir() + "/bad.cer").isSuccessful());
        // None of the failed imports may open the install screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // "-issuer" with no value is rejected.
        assertFalse(Payloads.run(injector, "certdelete -issuer").isSuccessful());
    }
}
