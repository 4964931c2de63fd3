package net.quaritor.mobicontrol.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import java.io.File;
import java.nio.file.Files;
import net.quaritor.comm.CommInstallStatusMsg;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** .pcg packages from the program's start: from the server's package list, by script, stopped by script, wiped. */
@RunWith(RobolectricTestRunner.class)
public class PackageInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PackageSupport s;

    @After
    public void stop() {
        if (s != null) {
            s.close();
        }
    }

    @Test
    public void packageFromTheServerRunsScriptsCopiesFilesAndReports() throws Exception {
        s = new PackageSupport();
        File dir = tmp.newFolder("pkg");
        write(dir, "prei.cmd", "writeprivateprofstring Pkg Prei yes\r\n");
        write(dir, "main.cmd", "writeprivateprofstring Pkg Main yes\r\n");
        write(dir, "posti.cmd", "writeprivateprofstring Pkg Posti yes\r\n");
        write(dir, "readme.txt", "hello");
        new PcgBuilder().folder(dir, "%sdcard%pcgtest", 0x01).write(s.packageFile("App1"));

        s.packageList("Pck1=App1;PkgId=1.0.0.1;Cmd=I;Ver=1", "App1");
        assertEquals(ResultType.OK, run("apply package App1").getResultType());
        PackageDescriptor d = s.await("App1", x -> x.getState() == PackageAction.NoAction);

        assertNotNull(d);
        assertEquals(InstallResult.OK.getProtocolErrorCode(), d.getDsStatus());
        assertEquals("yes", setting("Pkg", "Prei"));
        assertEquals("yes", setting("Pkg", "Main"));
        assertEquals("yes", setting("Pkg", "Posti"));
        File copied = new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath(), "pcgtest/readme.txt");
        assertEquals("hello", new String(Files.readAllBytes(copied.toPath())));
        byte[] frame = s.sentFrame(26);
        assertNotNull("status 26 went to the server", frame);
        CommInstallStatusMsg status = new CommInstallStatusMsg(s.injector.getInstance(Logger.class), 26);
        assertTrue(status.deserialize(new BinaryBuffer(frame)));
        assertTrue(status.toString(), status.toString().startsWith("[pack]CommInstallStatusMsg{packages=[Pck="));
    }

    @Test
    public void packageForAnotherPlatformFailsAndALaterOneIsScheduled() throws Exception {
        s = new PackageSupport();
        new PcgBuilder().header("platform=WinCE;processor=ARM;osver=1.0-99.0;verstr=2").add("|/main.cmd",
                "writeprivateprofstring Pkg Ran yes\r\n".getBytes(), 0).write(s.packageFile("Other"));
        s.packageList("Pck1=Other;PkgId=2;Cmd=I;Ver=1", "Other");
        run("apply package Other");
        PackageDescriptor d = s.await("Other", x -> x.getState() == PackageAction.NoAction);
        assertEquals(InstallResult.INCOMPATIBILITY.getProtocolErrorCode(), d.getDsStatus());
        assertNull(setting("Pkg", "Ran"));

        new PcgBuilder().add("|/main.cmd", "writeprivateprofstring Pkg Later yes\r\n".getBytes(), 0).write(s.packageFile("Later"));
        s.packageList("Pck1=Later;PkgId=3;Cmd=I;Ver=1;Time=" + PackageSupport.fileTime(System.currentTimeMillis() + 86400000L) + ";UseUTC=1", "Later");
        run("apply package Later");
        d = s.await("Later", x -> x.getDsStatus() == InstallResult.DEFFERED.getProtocolErrorCode());
        assertEquals(InstallResult.DEFFERED.getProtocolErrorCode(), d.getDsStatus());
        assertNull(setting("Pkg", "Later"));
    }

    @Test
    public void installpackageAndUninstallpackageRunTheirScriptsAndFiles() throws Exception {
        s = new PackageSupport();
        File dir = tmp.newFolder("local");
        write(dir, "posti.cmd", "writeprivateprofstring Pkg Installed yes\r\n");
        write(dir, "preu.cmd", "writeprivateprofstring Pkg Preu yes\r\n");
        write(dir, "postu.cmd", "writeprivateprofstring Pkg Postu yes\r\n");
        write(dir, "data.txt", "x");
        File pcg = new PcgBuilder().folder(dir, "%sdcard%local", 0x01).write(new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath(), "local.pcg"));
        File copied = new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath(), "local/data.txt");

        assertEquals(ResultType.OK, run("installpackage " + pcg.getPath()).getResultType());
        waitFor(() -> "yes".equals(setting("Pkg", "Installed")));
        assertTrue(copied.exists());

        assertEquals(ResultType.OK, run("__uninstallpackage " + pcg.getPath()).getResultType());
        waitFor(() -> "yes".equals(setting("Pkg", "Postu")));
        assertEquals("yes", setting("Pkg", "Preu"));
        assertFalse("plain files are removed", copied.exists());
        assertEquals(ResultType.FAILED, run("installpackage " + pcg.getPath() + ".missing").getResultType());
    }

    @Test
    public void abortpkgInThePreInstallScriptStopsTheInstall() throws Exception {
        s = new PackageSupport();
        new PcgBuilder().add("|/prei.cmd", "abortpkg\r\nwriteprivateprofstring Pkg AfterAbort yes\r\n".getBytes(), 0)
                .add("|/posti.cmd", "writeprivateprofstring Pkg Post yes\r\n".getBytes(), 0).write(s.packageFile("Stop"));
        s.packageList("Pck1=Stop;PkgId=4;Cmd=I;Ver=1", "Stop");
        run("apply package Stop");
        PackageDescriptor d = s.await("Stop", x -> x.getState() == PackageAction.NoAction);
        assertEquals(InstallResult.ABORTED.getProtocolErrorCode(), d.getDsStatus());
        assertNull(setting("Pkg", "AfterAbort"));
        assertNull(setting("Pkg", "Post"));
    }

    private CommandResult run(String script) {
        return s.injector.getInstance(CommandExecutor.class).execute(s.injector.getInstance(ScriptParser.class).parse(script), null);
    }

    private String setting(String section, String key) {
        return s.injector.getInstance(SettingsStorage.class).getValue(SettingsKey.forNameAndKey(section, key)).getString().orNull();
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            s.host.runFor(0.1);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }
}
