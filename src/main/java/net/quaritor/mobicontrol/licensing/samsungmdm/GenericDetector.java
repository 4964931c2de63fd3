/*
 * Fallback detector for the GENERIC vendor: its support is the inverse of isEnabled, and it offers
 * only the GENERIC MDM type with the shared certificate-mismatch error string.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor detector implementation for unspecified vendor.
 */
public class GenericDetector implements VendorDetector {

    @Override
    @NotNull
    public Vendor getVendor() {
        return Vendor.GENERIC;
    }

    @Override
    public boolean isSupported(boolean isEnabled) {
        // Supported exactly when isEnabled is false, so isSupported(false) returns true and
        // isSupported(true) returns false. That is the opposite of the Acer, Casio, Lenovo and
        // Motorola checks, which need isEnabled to be true.
        return !isEnabled;
    }

    @Override
    public int getErrorStringId() {
        return StringResourceIds.discovery_certificate_mismatch;
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        return EnumSet.of(KnownMdm.GENERIC);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        return KnownMdm.GENERIC.listSupportedMdms();
    }
}
