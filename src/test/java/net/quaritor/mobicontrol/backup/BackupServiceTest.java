package net.quaritor.mobicontrol.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import net.quaritor.mobicontrol.database.BackupException;
import net.quaritor.mobicontrol.database.DatabaseBackupManager;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.settings.SettingsKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agent's database backup and restore, through the bound backup service as the installer uses it. */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    private final FeatureHost h = new FeatureHost();

    private BackupService bind(String action) {
        BackupManager service = Robolectric.buildService(BackupManager.class).create().get();
        return (BackupService) service.onBind(new Intent(action));
    }

    private String setting() {
        return h.settings().getValue(SettingsKey.forNameAndKey("Backup", "Value")).getString().orNull();
    }

    @Test
    public void databaseIsBackedUpAndRestoredThroughTheService() throws Exception {
        h.start();
        h.put("Backup", "Value", "before");
        BackupService service = bind("net.quaritor.mobicontrol.BACKUP_SERVICE");

        BackupInputStream in = service.getBackup();
        long size = in.getSize();
        assertTrue(size > 0);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        while (copy.size() < size) {
            copy.write(in.readBlock());
        }
        in.close();
        assertEquals(size, copy.size());

        h.put("Backup", "Value", "after");
        RestoreOutputStream out = bind("net.quaritor.mobicontrol.INSTALLER_BACKUP_SERVICE").getRestore();
        byte[] all = copy.toByteArray();
        for (int pos = 0; pos < all.length; pos += 4096) {
            assertTrue(out.write(Arrays.copyOfRange(all, pos, Math.min(all.length, pos + 4096))));
        }
        out.commit();
        h.settle();
        assertEquals("before", setting());
    }

    @Test
    public void aReadPastTheEndOfTheBackupGivesAnEmptyBlock() throws Exception {
        h.start();
        BackupInputStream in = bind("net.quaritor.mobicontrol.BACKUP_SERVICE").getBackup();
        long read = 0;
        while (read < in.getSize()) {
            read += in.readBlock().length;
        }
        assertEquals(0, in.readBlock().length);
        in.close();
    }

    @Test
    public void anAbortedRestoreLeavesTheDatabaseAndAnotherActionGetsNoService() throws Exception {
        h.start();
        h.put("Backup", "Value", "kept");
        RestoreOutputStream out = bind("net.quaritor.mobicontrol.BACKUP_SERVICE").getRestore();
        out.write(new byte[] {1, 2, 3});
        out.abort();
        h.settle();
        assertEquals("kept", setting());
        assertNull(Robolectric.buildService(BackupManager.class).create().get().onBind(new Intent("other")));
    }

    @Test
    public void theControllerBindsTheAgentsBackupServiceToBackUpAndRestore() throws Exception {
        h.start();
        h.put("Backup", "Value", "before");
        shadowOf(h.app).setComponentNameAndServiceForBindService(new ComponentName(h.app, BackupManager.class),
                bind("net.quaritor.mobicontrol.BACKUP_SERVICE").asBinder());
        new BackupController(h.app, null, h.get(Logger.class)).startBackup();
        h.settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mc_backup.db").exists());

        h.put("Backup", "Value", "after");
        new BackupController(h.app, null, h.get(Logger.class)).startRestore();
        h.settle();
        assertEquals("before", setting());
    }

    @Test
    public void aCommitWhoseRestoreFailsTellsTheCaller() throws Exception {
        h.start();
        DatabaseBackupManager storage = new DatabaseBackupManager(h.app, h.get(DatabaseProvider.class), h.get(MessageBus.class),
                h.get(FileSystem.class), h.get(Logger.class)) {
            @Override
            public synchronized void restore(String path) throws BackupException {
                throw new BackupException(new IOException("no space left"));
            }
        };
        RestoreOutputStream out = new RestoreOutputStreamImpl(storage, h.get(Logger.class));
        assertTrue(out.write(new byte[] {1, 2, 3}));
        try {
            out.commit();
            fail("commit returned as if the restore had worked");
        } catch (IllegalStateException expected) {
        }
    }
}
