package net.quaritor.mobicontrol.packager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.appcontrol.HostPackageSystem;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.ScriptParser;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** APK chunks of a .pcg go through the system's package installer; the agent wipe uninstalls completed packages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class})
public class PackageApkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PackageSupport s;

    @Before
    public void start() {
        HostPackageSystem.reset();
        s = new PackageSupport();
    }

    @After
    public void stop() {
        s.close();
    }

    @Test
    public void apkChunkIsInstalledAndTheAgentWipeUninstallsTheCompletedPackage() throws Exception {
        File apk = PcgBuilder.apk(tmp.getRoot(), "com.example.pcgapp");
        List<String> appAssets = Arrays.asList(RuntimeEnvironment.getApplication().getAssets().getApkPaths());
        File sd = new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath());
        new PcgBuilder().add("%sdcard%wipe/app.apk", Files.readAllBytes(apk.toPath()), 0)
                .add("%sdcard%wipe/note.txt", "n".getBytes(), 0x01)
                .add("|/postu.cmd", "writeprivateprofstring Pkg Postu yes\r\n".getBytes(), 0).write(s.packageFile("Apk"));
        s.packageList("Pck1=Apk;PkgId=5;Cmd=I;Ver=1", "Apk");
        run("apply package Apk");
        PackageDescriptor d = s.await("Apk", x -> x.getState() == PackageAction.NoAction);

        assertNotNull(d);
        assertEquals(InstallResult.OK.getProtocolErrorCode(), d.getDsStatus());
        assertTrue(HostPackageSystem.installed.contains("com.example.pcgapp"));
        assertTrue(new File(sd, "wipe/note.txt").exists());
        assertEquals("reading the package name leaves the app's assets as they were",
                appAssets, Arrays.asList(RuntimeEnvironment.getApplication().getAssets().getApkPaths()));

        s.injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        AgentHost.settle(s.injector);
        for (int i = 0; i < 200 && s.injector.getInstance(PackageDescriptorStorage.class).findByName("Apk").isPresent(); i++) {
            s.host.runFor(0.1);
        }
        assertFalse("the package's row is gone", s.injector.getInstance(PackageDescriptorStorage.class).findByName("Apk").isPresent());
        assertTrue(HostPackageSystem.uninstalled.contains("com.example.pcgapp"));
        assertFalse(new File(sd, "wipe/note.txt").exists());
    }

    @Test
    public void uninstallKeepsAnApkFlaggedToStay() throws Exception {
        File keep = PcgBuilder.apk(tmp.getRoot(), "com.example.keep");
        File drop = PcgBuilder.apk(tmp.getRoot(), "com.example.drop");
        File sd = new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath());
        File pcg = new PcgBuilder().add("%sdcard%two/keep.apk", Files.readAllBytes(keep.toPath()), 0x04)
                .add("%sdcard%two/drop.apk", Files.readAllBytes(drop.toPath()), 0)
                .add("|/postu.cmd", "writeprivateprofstring Pkg Gone yes\r\n".getBytes(), 0).write(new File(sd, "two.pcg"));

        run("installpackage " + pcg.getPath());
        waitFor(() -> HostPackageSystem.installed.size() == 2);
        run("__uninstallpackage " + pcg.getPath());
        waitFor(() -> "yes".equals(s.injector.getInstance(net.quaritor.mobicontrol.settings.SettingsStorage.class).getValue(net.quaritor.mobicontrol.settings.SettingsKey.forNameAndKey("Pkg", "Gone")).getString().orNull()));

        assertEquals(java.util.Collections.singletonList("com.example.drop"), HostPackageSystem.uninstalled);
    }

    @Test
    public void anApkTheSystemCannotReadFailsThePackageBeforeItsFiles() throws Exception {
        new PcgBuilder().add("%sdcard%bad/app.apk", "not an apk".getBytes(), 0)
                .add("%sdcard%bad/note.txt", "n".getBytes(), 0x01).write(s.packageFile("Bad"));
        s.packageList("Pck1=Bad;PkgId=6;Cmd=I;Ver=1", "Bad");
        run("apply package Bad");
        PackageDescriptor d = s.await("Bad", x -> x.getState() == PackageAction.NoAction);

        assertEquals(InstallResult.FILE_FAILED.getProtocolErrorCode(), d.getDsStatus());
        assertFalse(new File(s.injector.getInstance(DeviceEnvironment.class).getSdCardPath(), "bad/note.txt").exists());
        assertTrue(HostPackageSystem.installed.isEmpty());
    }

    private void run(String script) {
        s.injector.getInstance(CommandExecutor.class).execute(s.injector.getInstance(ScriptParser.class).parse(script), null);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            s.host.runFor(0.1);
        }
        assertTrue(done.getAsBoolean());
    }
}
