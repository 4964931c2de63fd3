/*
 * Derives the MDM from the Android SDK level and the vendor from the manufacturer string. Both MDM
 * methods map sdkVersion through AndroidVersion to a single associated KnownMdm, and support
 * depends solely on the discovery flag passed in.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.device.AndroidVersion;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

import org.jetbrains.annotations.NotNull;

/**
 * This class detects MDM based on SDK version.
 */
public class SdkVersionMdmProvider implements VendorDetector {

    private final int sdkVersion;
    final String manufacturer;

    public SdkVersionMdmProvider(final int sdkVersion, @NotNull final String manufacturer) {
        this.sdkVersion = sdkVersion;
        this.manufacturer = manufacturer;
    }

    @NotNull
    @Override
    public Vendor getVendor() {
        // Scans Vendor values in declaration order and returns the first that claims the
        // manufacturer, or GENERIC when none matches.
        return FluentList
                .ofArray(Vendor.values())
                .findFirst(new Predicate2<Vendor>() {
                    @Override
                    public Boolean test(final Vendor value) {
                        return value.isManufacturerOf(manufacturer);
                    }
                })
                .or(Vendor.GENERIC);
    }

    @Override
    public boolean isSupported(final boolean isMdmDiscovered) {
        // Supported only when an MDM was discovered; failures report the certificate mismatch
        // string.
        return isMdmDiscovered;
    }

    @Override
    public int getErrorStringId() {
        return StringResourceIds.discovery_certificate_mismatch;
    }

    @Override
    @NotNull
    public Set<KnownMdm> getMdmTypes(final boolean isMdmDiscovered) {
        // The result always holds exactly one MDM, whatever the discovery flag.
        return EnumSet.of(AndroidVersion.fromSdkVersion(sdkVersion).getMdmAssociation());
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isMdmDiscovered) {
        KnownMdm association = AndroidVersion.fromSdkVersion(sdkVersion).getMdmAssociation();
        // The supported set comes from the associated MDM's own list, not from the single value
        // above.
        return association.listSupportedMdms();
    }
}
