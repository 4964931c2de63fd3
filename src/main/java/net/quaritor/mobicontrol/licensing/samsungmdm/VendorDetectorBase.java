/*
 * Shared base for vendor detectors. It stores the vendor given by the subclass constructor and
 * supplies the certificate-mismatch error string. Its helpers gate support on isEnabled plus
 * either a manufacturer-name match or a class being loadable by name. selectMdmIfPresent turns the
 * same class probe into a one-element set holding either the given type or GENERIC.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.DeviceInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Provides basic capabilities to be reused by {@link VendorDetector} implementations.
 */
public abstract class VendorDetectorBase implements VendorDetector {
    @NotNull
    private final Vendor vendor;

    public VendorDetectorBase(@NotNull final Vendor vendor) {
        this.vendor = vendor;
    }

    @Override
    @NotNull
    public Vendor getVendor() {
        return vendor;
    }

    @Override
    public int getErrorStringId() {
        return StringResourceIds.discovery_certificate_mismatch;
    }

    @NotNull
    protected Set<KnownMdm> selectMdmIfPresent(@NotNull final String name, @NotNull final KnownMdm mdmType) {
        return (isClassPresent(name))
                ? EnumSet.of(mdmType)
                : EnumSet.of(KnownMdm.GENERIC);
    }

    /**
     * Short-circuits, so the manufacturer lookup runs only when isEnabled is true.
     */
    protected boolean isManufacturerMatch(boolean isEnabled) {
        return isEnabled && getVendor().isManufacturerOf(DeviceInfo.getManufacturer());
    }

    protected boolean isEnabledAndClassPresent(boolean isEnabled, @NotNull final String name) {
        return isEnabled && isClassPresent(name);
    }

    /**
     * When the class is found, Class.forName also initializes it. Only ClassNotFoundException is
     * swallowed, so initialization or linkage errors reach the caller.
     */
    protected boolean isClassPresent(@NotNull final String name) {
        boolean present = false;
        try {
            Class.forName(name);
            present = true;
        } catch (ClassNotFoundException ignored) {}
        return present;
    }
}
