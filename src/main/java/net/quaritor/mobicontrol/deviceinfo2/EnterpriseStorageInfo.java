/*
 * Adds external capacity figures from the enterprise DeviceInventory on top of the default storage
 * and memory readings. refresh runs the parent refresh first, then looks up the
 * "enterprise_policy" system service. It copies that service's available and total external
 * capacity into two fields, which hold UNKNOWN_VALUE until the first refresh.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * {@link StorageInfo} implementation in enterprise environment
 */
@Singleton
public class EnterpriseStorageInfo extends DefaultStorageInfo {
    private final Context context;

    private long availableExternalCapacity = UNKNOWN_VALUE;
    private long totalExternalCapacity = UNKNOWN_VALUE;

    @Inject
    public EnterpriseStorageInfo(Context context) {
        this.context = context;
    }

    @Override
    public void refresh() {
        super.refresh();

        // The parent values are already updated before this lookup, and the lookup depends on the
        // service being present on the device.
        EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
        DeviceInventory deviceInventory = edm.getDeviceInventory();

        long availableExtCapacity = deviceInventory.getAvailableCapacityExternal();
        availableExternalCapacity = availableExtCapacity == UNKNOWN_VALUE ? UNKNOWN_VALUE : availableExtCapacity;

        long totalExtCapacity = deviceInventory.getTotalCapacityExternal();
        totalExternalCapacity = totalExtCapacity == UNKNOWN_VALUE ? UNKNOWN_VALUE : totalExtCapacity;
    }

    @Override
    public long getExternalCapacityTotal() {
        return totalExternalCapacity;
    }

    @Override
    public long getExternalCapacityAvailable() {
        return availableExternalCapacity;
    }
}
