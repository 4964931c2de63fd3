/*
 * Marks the device as Amazon-supported purely by manufacturer name and then offers only the
 * AMAZON_MDM1 type, with its supported list taken from that constant.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.util.DeviceInfo;

import org.jetbrains.annotations.NotNull;

public class AmazonDetector extends VendorDetectorBase {

    public AmazonDetector() {
        super(Vendor.AMAZON);
    }

    @Override
    public boolean isSupported(final boolean isEnabled) {
        // Unlike the base isManufacturerMatch helper, this check ignores isEnabled, so a failed
        // system-signature match does not turn support off on an Amazon device.
        return getVendor().isManufacturerOf(DeviceInfo.getManufacturer());
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        return EnumSet.of(KnownMdm.AMAZON_MDM1);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        return KnownMdm.AMAZON_MDM1.listSupportedMdms();
    }
}
