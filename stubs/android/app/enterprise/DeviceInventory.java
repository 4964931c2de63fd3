// Stand-in for the vendor enterprise SDK's device inventory (android.app.enterprise.DeviceInventory):
// serial number and external storage figures come from the host; the call counters are the device's own
// (nothing on a host places calls, so they count from 0 until reset).
package android.app.enterprise;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class DeviceInventory {

    private final EnterpriseDevice device;

    DeviceInventory(final EnterpriseDevice device) {
        this.device = device;
    }

    public String getSerialNumber() {
        return Build.SERIAL;
    }

    private static File external() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : null;
    }

    /** Bytes; -1 without external storage. */
    public long getTotalCapacityExternal() {
        final File root = external();
        return root == null ? -1 : root.getTotalSpace();
    }

    /** Bytes; -1 without external storage. */
    public long getAvailableCapacityExternal() {
        final File root = external();
        return root == null ? -1 : root.getUsableSpace();
    }

    public int getSuccessCallsCount() {
        return device.number("inventory.successCalls", 0);
    }

    public int getMissedCallsCount() {
        return device.number("inventory.missedCalls", 0);
    }

    public int getDroppedCallsCount() {
        return device.number("inventory.droppedCalls", 0);
    }

    public boolean resetCallsCount() {
        device.setNumber("inventory.successCalls", 0);
        device.setNumber("inventory.missedCalls", 0);
        return device.setNumber("inventory.droppedCalls", 0);
    }
}
