package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor specific details and available MDM API discovery.
 */
public interface VendorDetector {

    /**
     * Gets the vendor this detector handles.
     *
     * @return vendor information
     */
    @NotNull
    Vendor getVendor();

    boolean isSupported(final boolean isEnabled);

    int getErrorStringId();

    @NotNull
    Set<KnownMdm> getMdmTypes(final boolean isEnabled);

    @NotNull
    Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled);
}
