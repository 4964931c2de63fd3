/*
 * Reports Acer support only when isEnabled is true and the device manufacturer equals "acer"
 * ignoring case, then offers the single ACER_MDM0 type. Both set methods ignore isEnabled and
 * answer the same whatever isSupported returned.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor detector implementation for Acer.
 */
public class AcerDetector extends VendorDetectorBase {

    public AcerDetector() {
        super(Vendor.ACER);
    }

    @Override
    public boolean isSupported(final boolean isEnabled) {
        return isManufacturerMatch(isEnabled);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        return EnumSet.of(KnownMdm.ACER_MDM0);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        // The supported list is whatever the ACER_MDM0 constant itself reports.
        return KnownMdm.ACER_MDM0.listSupportedMdms();
    }
}
