package net.quaritor.ssl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import com.google.inject.Injector;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import net.quaritor.comm.TestServer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** TLS with a self-signed server certificate: the trust dialog's yes stores it and reconnects, its no unenrolls. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrustDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);
    private final TestServer server;

    public TrustDialogTest() throws Exception {
        // The test server speaks TLS with the incomplete chain built by tls().
        server = new TestServer(tls().getServerSocketFactory()).pumping(host);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void yesStoresTheCertificateAndTheAgentReconnectsOverTls() throws Exception {
        Injector injector = untrustedServerAsked();
        tap("btn_yes");
        assertTrue("reconnected", server.connectedAgain(20));
        server.expect(22, 20);
        assertTrue(injector.getInstance(RootCertificateStorage.class).isUserTrusted());
    }

    @Test
    public void noUnenrollsTheAgent() throws Exception {
        Injector injector = untrustedServerAsked();
        tap("btn_no");
        AgentManager agent = injector.getInstance(AgentManager.class);
        // Unenrolling happens later. Polls up to 100 steps of 0.1 before asserting.
        for (int i = 0; i < 100 && agent.isRegistered(); i++) {
            host.runFor(0.1);
        }
        assertFalse("unenrolled", agent.isRegistered());
        assertFalse(injector.getInstance(RootCertificateStorage.class).isUserTrusted());
    }

    /** The agent, set up for this server with TLS on, opens Main and connects; the handshake fails and the dialog shows. */
    private Injector untrustedServerAsked() throws Exception {
        Injector injector = AgentHost.injector();
        server.register(injector);
        // TLS is turned on after register and before launch, so the first connection already tries
        // it.
        TestServer.put(injector.getInstance(SettingsStorage.class), "Comm", "TLS", "1");
        host.launch();
        server.accept(20);
        // The incomplete chain makes the agent drop the handshake.
        assertTrue("the handshake fails", server.closedByAgent(10));
        // The dialog appears after the failure, so it is polled for.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            host.runFor(0.1);
        }
        assertNotNull("the trust dialog shows", ShadowDialog.getLatestDialog());
        return injector;
    }

    private void tap(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by resource name. A name without such an id gives 0 from
        // getIdentifier, and the click then fails.
        dialog.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName())).performClick();
    }

    /**
     * A TLS context for 127.0.0.1 whose certificate a private self-signed CA issued (keytool), sent without the CA: the
     * chain the agent sees is incomplete, which is what brings up the dialog (CertVerifier).
     */
    static SSLContext tls() throws Exception {
        // One directory per process, so the tests in this JVM share the generated files.
        File dir = new File(System.getProperty("java.io.tmpdir"), "trust-dialog-test-" + ProcessHandle.current().pid());
        File server = new File(dir, "server.p12");
        File leaf = new File(dir, "server.pem");
        // server.pem is written last, so its presence means every step already ran.
        if (!leaf.exists()) {
            dir.mkdirs();
            File ca = new File(dir, "ca.p12");
            File request = new File(dir, "server.csr");
            // bc:c marks this key as a CA so it can issue the server certificate.
            keytool(null, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=Test CA", "-ext", "bc:c", "-keystore", ca.getPath());
            keytool(null, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-keystore", server.getPath());
            keytool(null, "-certreq", "-alias", "server", "-keystore", server.getPath(), "-file", request.getPath());
            // The request comes in on stdin. The IP SAN lets the certificate match 127.0.0.1.
            keytool(request, "-gencert", "-alias", "ca", "-keystore", ca.getPath(), "-ext", "SAN=ip:127.0.0.1", "-outfile", leaf.getPath());
        }
        // Must match -storepass and -keypass in keytool.
        char[] secret = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(server)) {
            keys.load(in, secret);
        }
        java.security.cert.Certificate issued;
        try (FileInputStream in = new FileInputStream(leaf)) {
            issued = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        // The key's chain becomes only the CA-issued leaf. The CA is left out, which makes the
        // chain incomplete.
        keys.setKeyEntry("server", keys.getKey("server", secret), secret, new java.security.cert.Certificate[] {issued});
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, secret);
        SSLContext context = SSLContext.getInstance("TLS");
        // No client certificates are asked for, so trust managers and randomness stay at their
        // defaults.
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(File input, String... args) throws Exception {
        java.util.List<String> command = new java.util.ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/keytool");
        command.addAll(java.util.Arrays.asList(args));
        // Options shared by every call, appended after that call's own arguments.
        command.addAll(java.util.Arrays.asList("-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret", "-validity", "3650", "-rfc"));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (input != null) {
            builder.redirectInput(input);
        }
        Process process = builder.start();
        // Output is read fully before waitFor so a full pipe cannot block keytool. It serves as
        // the failure message.
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue(output, process.waitFor() == 0);
    }
}
