/*
 * Folds four encryption checks from StorageEncryptionProcessor and DeviceController into one bit
 * mask. The mask is stored as decimal text under HardwareEncryptionCaps, in partial and full
 * snapshots alike.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.device.DeviceController;
import net.quaritor.mobicontrol.encryption.StorageEncryptionProcessor;

public class HardwareEncryptionCapsProvider implements SnapshotItem {
    public static final String HW_ENCRYPTION_CAPS_KEY = "HardwareEncryptionCaps"; //NON-NLS
    /**
     * The flags are the distinct powers of two 1, 2, 4 and 8, so each check owns one bit.
     */
    public static final int CAP_NONE = 0;
    public static final int CAP_STORAGE_ENCRYPTED = 1;
    public static final int CAP_DEVICE_ENCRYPTED = 1 << 1;
    public static final int CAP_EXTERNAL_ENCRYPTED = 1 << 2;
    public static final int CAP_ENCRYPTION_ENABLED = 1 << 3;

    private final StorageEncryptionProcessor encryptionCaps;
    private final DeviceController encryptionSupport;

    @Inject
    HardwareEncryptionCapsProvider(final StorageEncryptionProcessor encryptionCaps, DeviceController encryptionSupport) {
        this.encryptionCaps = encryptionCaps;
        this.encryptionSupport = encryptionSupport;
    }

    @Override
    public void add(final KeyValueStore deviceStore) {
        // Adding distinct bits works like bitwise OR. If only the first and third checks pass, the
        // result is 1 + 4 = 5; if all four pass, it is 15.
        int capValue = CAP_NONE;

        capValue += hasStorageEncryption() ? CAP_STORAGE_ENCRYPTED : CAP_NONE;
        capValue += hasDeviceEncryption() ? CAP_DEVICE_ENCRYPTED : CAP_NONE;
        capValue += encryptionCaps.isInternalEncrypted() ? CAP_EXTERNAL_ENCRYPTED : CAP_NONE;
        capValue += encryptionCaps.isExternalEncrypted() ? CAP_ENCRYPTION_ENABLED : CAP_NONE;

        // The mask is stored as a string rather than an int, for example "5".
        deviceStore.putString(HW_ENCRYPTION_CAPS_KEY, String.valueOf(capValue));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    private boolean hasStorageEncryption() {
        return encryptionCaps.isInternalSupported();
    }

    /**
     * Both the processor's external support and the device controller must report support for this
     * bit to be set.
     */
    private boolean hasDeviceEncryption() {
        return encryptionCaps.isExternalSupported() && encryptionSupport.isSupported();
    }
}
