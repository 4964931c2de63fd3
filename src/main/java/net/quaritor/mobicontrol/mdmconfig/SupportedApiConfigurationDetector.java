/*
 * Builds the device's ApiConfiguration by choosing one VendorDetector and asking it for vendor,
 * MDM types and error string. Debuggable builds take the first detector whose isSupported accepts
 * the signature result; other builds take the first whose vendor name equals the vendor.conf asset
 * text ignoring case. With no match, an SdkVersionMdmProvider built from the SDK level and device
 * model is used. The chosen detector's isSupported then decides between its own configuration and
 * a generic COMPATIBILITY one.
 */
package net.quaritor.mobicontrol.mdmconfig;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.licensing.samsungmdm.SdkVersionMdmProvider;
import net.quaritor.mobicontrol.licensing.samsungmdm.VendorDetector;
import net.quaritor.mobicontrol.signature.DeviceDetector;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

import org.jetbrains.annotations.NotNull;

public class SupportedApiConfigurationDetector {
    @Legacy
    static final String VENDOR_CONF_FILE = "vendor.conf";

    private final Application application;
    private final AssetTextReader vendorFileReader;
    private final List<VendorDetector> detectors;
    private final DeviceDetector vendorRegistry;
    private final int sdkLevel;
    private final String deviceModel;
    private final String vendorName;

    public SupportedApiConfigurationDetector(
            @NotNull final Application application,
            @NotNull final AssetTextReader vendorFileReader,
            @NotNull final List<VendorDetector> detectors,
            @NotNull final DeviceDetector vendorRegistry,
            final int sdkLevel,
            @NotNull final String deviceModel,
            @NotNull final String vendorName
    ) {
        this.application = application;
        this.vendorFileReader = vendorFileReader;
        this.detectors = detectors;
        this.vendorRegistry = vendorRegistry;
        this.sdkLevel = sdkLevel;
        this.deviceModel = deviceModel;
        this.vendorName = vendorName;
    }

    @NotNull
    public ApiConfiguration detect() {
        // The filter is built first because its kind depends on the debuggable flag and, for other
        // builds, on reading vendor.conf.
        final Predicate2<VendorDetector> filter = buildFilter(isDebuggable());

        // find relevant VendorDetector
        final VendorDetector vendorDetector = FluentList.fromCollection(detectors)
                .findFirst(filter)
                .or(new SdkVersionMdmProvider(sdkLevel, deviceModel));

        // A detector chosen by vendor name must still pass isSupported; if it fails, only its
        // error string id carries into the generic configuration.
        return vendorDetector.isSupported(isEnabled())
                ? buildConfiguration(vendorDetector)
                : buildGenericConfiguration(vendorDetector);
    }

    //Get debug flag from AndroidManifest file
    private boolean isDebuggable() {
        // Tests the FLAG_DEBUGGABLE bit in the application's flags.
        return 0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    // Debuggable builds pick a detector by MDM support, other builds by the vendor from vendor.conf
    private Predicate2<VendorDetector> buildFilter(final boolean isDebuggable) {
        // The MDM filter captures one isEnabled result when it is built, so every detector is
        // tested against the same value.
        return isDebuggable ? buildMdmFilter(isEnabled()) : buildVendorFilter(readVendorName());
    }

    private boolean isEnabled() {
        // Asks the DeviceDetector again on every call rather than caching the result.
        return vendorRegistry.matchesSystemSignature();
    }

    @NotNull
    private String readVendorName() {
        try {
            return vendorFileReader.readAssetAsString(VENDOR_CONF_FILE);
        } catch (IOException e) {
            // A missing or unreadable file is logged and replaced by an empty name rather than
            // failing detection.
            Log.w("soti", "[SupportedApiConfigurationDetector][readApplicationVendor] - Failed to read vendor information. Falling back to no-vendor agent.", e);
            return "";
        }
    }

    @NotNull
    private ApiConfiguration buildConfiguration(@NotNull final VendorDetector vendorDetector) {
        // Read once, so the flag stored in the configuration and the flag given to both detector
        // calls agree.
        final boolean enabled = isEnabled();

        return new ApiConfiguration(
                vendorDetector.getVendor(),
                sdkLevel,
                enabled,
                SamsungModel.forName(vendorName),
                vendorDetector.getMdmTypes(enabled),
                vendorDetector.getSupportedMdmTypes(enabled),
                vendorDetector.getErrorStringId());
    }

    @NotNull
    private ApiConfiguration buildGenericConfiguration(@NotNull final VendorDetector vendorDetector) {
        final boolean enabled = isEnabled();

        // The vendor is forced to GENERIC and both MDM sets to COMPATIBILITY, whatever the
        // detector would report. The model is still resolved from vendorName.
        return new ApiConfiguration(Vendor.GENERIC,
                sdkLevel,
                enabled,
                SamsungModel.forName(vendorName),
                EnumSet.of(KnownMdm.COMPATIBILITY),
                EnumSet.of(KnownMdm.COMPATIBILITY),
                vendorDetector.getErrorStringId());
    }

    private static Predicate2<VendorDetector> buildVendorFilter(final String vendorName) {
        return new Predicate2<VendorDetector>() {
            @Override
            public Boolean test(final VendorDetector vendorDetector) {
                return isNamed(vendorDetector);
            }


            public Boolean isNamed(final VendorDetector vendorDetector) {
                // Compares the vendor's name field with the whole vendor.conf text, ignoring case.
                // For example, "ACER" selects the detector whose vendor name is "acer".
                return vendorDetector.getVendor().getName().compareToIgnoreCase(vendorName) == 0;
            }
        };
    }

    private static Predicate2<VendorDetector> buildMdmFilter(final boolean isEnabled) {
        return new Predicate2<VendorDetector>() {
            @Override
            public Boolean test(final VendorDetector vendorDetector) {
                return isSupportedBy(vendorDetector);
            }


            public Boolean isSupportedBy(final VendorDetector vendorDetector) {
                return vendorDetector.isSupported(isEnabled);
            }
        };
    }
}
