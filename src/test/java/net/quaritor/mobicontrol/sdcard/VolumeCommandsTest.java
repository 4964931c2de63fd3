package net.quaritor.mobicontrol.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Process;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.os.storage.IMountServiceListener;
import com.google.inject.Injector;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Storage volumes: "list_volumes" and "format_volume". API 35 has no "mount" service; where a test needs one, the host
 * registers its own (a device's volume daemon as a local IMountService.Stub) in ServiceManager, where the code looks;
 * the start command's host registers the same.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeCommandsTest {

    /**
     * The internal volume is emulated and primary; the card is removable and the only external
     * volume.
     */
    private static final String INTERNAL = "/storage/emulated/0";
    private static final String CARD = "/storage/1234-ABCD";

    /** The host's mount service: an emulated internal volume and a removable card, both mounted. */
    public static final class HostMountService extends IMountService.Stub {
        /**
         * Current state per mount point. A mount point not in the map reads as removed.
         */
        final Map<String, String> states = new ConcurrentHashMap<>();
        /**
         * Mount points formatted so far, in order; the test reads this after the command has run.
         */
        final List<String> formatted = new CopyOnWriteArrayList<>();

        public HostMountService() {
            states.put(INTERNAL, Environment.MEDIA_MOUNTED);
            states.put(CARD, Environment.MEDIA_MOUNTED);
        }

        @Override public void registerListener(IMountServiceListener listener) {}
        /**
         * Volumes are built from the current states, so a mount or unmount shows in the next
         * listing.
         */
        @Override public Parcelable[] getVolumeList() {
            return new Parcelable[] {
                new StorageVolumeBuilder("emulated", new File(INTERNAL), "Internal", Process.myUserHandle(), states.get(INTERNAL))
                        .setIsEmulated(true).setIsPrimary(true).build(),
                new StorageVolumeBuilder("card", new File(CARD), "SD card", Process.myUserHandle(), states.get(CARD))
                        .setIsRemovable(true).build()};
        }
        @Override public String[] getExternalVolumeList() { return new String[] {CARD}; }
        @Override public String getVolumeState(String mountPoint) { return states.getOrDefault(mountPoint, Environment.MEDIA_REMOVED); }
        @Override public int mountVolume(String mountPoint) { states.put(mountPoint, Environment.MEDIA_MOUNTED); return 0; }
        @Override public void unmountVolume(String mountPoint, boolean force) { states.put(mountPoint, Environment.MEDIA_UNMOUNTED); }
        /**
         * Delegates so that either overload leaves the same state.
         */
        @Override public void unmountVolume(String mountPoint, boolean force, boolean removeEncryption) { unmountVolume(mountPoint, force); }
        @Override public int formatVolume(String mountPoint) {
            // Formatting is refused unless the volume is unmounted, so the format test passes only
            // if the command unmounts first. On refusal nothing is recorded.
            if (!Environment.MEDIA_UNMOUNTED.equals(states.get(mountPoint))) {
                return -6; // mounted
            }
            formatted.add(mountPoint);
            return 0;
        }
        @Override public int[] getStorageUsers(String mountPoint) { return new int[0]; }
        @Override public boolean isExternalStorageEmulated() { return true; }
        @Override public boolean isUsbMassStorageEnabled() { return false; }
        @Override public void setUsbMassStorageEnabled(boolean enable) {}
        @Override public boolean isUsbMassStorageConnected() { return false; }
    }

    /** As on a device before API 29: the "mount" binder is the volume daemon's IMountService (descriptor "IMountService"). */
    public static HostMountService installMountService() {
        HostMountService service = new HostMountService();
        // attachInterface with the descriptor "IMountService" makes queryLocalInterface with that
        // descriptor return this object itself rather than a proxy.
        ShadowServiceManager.addBinderService("mount", IMountService.class, service);
        ((Binder) ServiceManager.getService("mount")).attachInterface(service, "IMountService");
        return service;
    }

    @Test
    public void listVolumesReportsEachVolumeWithItsState() throws Exception {
        installMountService();
        Injector injector = AgentHost.injector();
        // Capture starts before the command runs, so an early reply is not missed.
        List<String> ds = Payloads.captureDsMessages(injector);

        assertTrue(Payloads.run(injector, "list_volumes").isSuccessful());
        assertTrue(Payloads.await(injector, 2, () -> !ds.isEmpty()));
        String text = ds.get(0);
        // Each volume is reported as its path followed by a comma, and a state such as ",mounted".
        assertTrue(text, text.contains(INTERNAL + ",") && text.contains(CARD + ","));
        assertTrue(text, text.contains(",mounted"));
    }

    @Test
    public void formatVolumeUnmountsFormatsAndRemountsTheCard() throws Exception {
        HostMountService service = installMountService();
        Injector injector = AgentHost.injector();
        List<String> ds = Payloads.captureDsMessages(injector);

        assertTrue(Payloads.run(injector, "format_volume " + CARD).isSuccessful());
        // This wait is longer than for listing because the command unmounts, formats and remounts.
        assertTrue(Payloads.await(injector, 15, () -> !ds.isEmpty()));
        assertEquals("Volume reset done: " + CARD, ds.get(0));
        // The card is formatted exactly once, and it ends up mounted again.
        assertEquals(List.of(CARD), service.formatted);
        assertEquals(Environment.MEDIA_MOUNTED, service.states.get(CARD));
    }

    @Test
    public void internalVolumeMissingPathAndMissingServiceFail() throws Exception {
        HostMountService service = installMountService();
        Injector injector = AgentHost.injector();
        List<String> ds = Payloads.captureDsMessages(injector);

        // The command itself reports success for the internal volume; the failure shows only in
        // the message.
        assertTrue(Payloads.run(injector, "format_volume " + INTERNAL).isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> !ds.isEmpty()));
        assertEquals("Volume reset failed: " + INTERNAL, ds.get(0));
        assertTrue(service.formatted.isEmpty());
        // Without a path argument, the command fails outright.
        assertFalse(Payloads.run(injector, "format_volume").isSuccessful());
    }

    @Test
    public void withoutAMountServiceListingFails() throws Exception {
        // API 35 as it is: no "mount" service
        Injector injector = AgentHost.injector();
        // With no "mount" service registered, listing fails instead of reporting an empty list.
        assertFalse(Payloads.run(injector, "list_volumes").isSuccessful());
    }
}
