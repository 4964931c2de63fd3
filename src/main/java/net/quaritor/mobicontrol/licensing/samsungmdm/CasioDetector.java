/*
 * Reports Casio support when isEnabled is true and the device manufacturer equals "casio" or
 * "casio computer co., ltd." ignoring case, then offers only CASIO_MDM1.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor detector implementation for Casio.
 */
public class CasioDetector extends VendorDetectorBase {

    public CasioDetector() {
        super(Vendor.CASIO);
    }

    @Override
    public boolean isSupported(final boolean isEnabled) {
        return isManufacturerMatch(isEnabled);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        return EnumSet.of(KnownMdm.CASIO_MDM1);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        // The supported list is whatever CASIO_MDM1 reports, independent of isEnabled.
        return KnownMdm.CASIO_MDM1.listSupportedMdms();
    }
}
