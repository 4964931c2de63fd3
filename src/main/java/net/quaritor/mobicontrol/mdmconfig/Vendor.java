/*
 * Enumerates device vendors. Each has a name that SupportedApiConfigurationDetector compares with
 * vendor.conf, the manufacturer strings that identify its devices, and a silent device-admin flag.
 * isManufacturerOf matches a manufacturer string against that set ignoring case, and the detectors
 * use it to confirm they run on that vendor's hardware.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum Vendor {
    GENERIC("generic", Collections.<String>emptySet(), false),
    SAMSUNG("samsung", ImmutableSet.of("samsung"), false),
    HONEYWELL("honeywell", ImmutableSet.of("Honeywell, Inc."), true),
    LG("", ImmutableSet.of(""), false),
    LENOVO("lenovo", ImmutableSet.of("lenovo"), false),
    MOTOROLA("motorola", ImmutableSet.of("Motorola Solutions"), true),
    /**
     * Two manufacturer strings, so both "casio" and "CASIO COMPUTER CO., LTD." identify CASIO.
     */
    CASIO("casio", ImmutableSet.of("casio", "casio computer co., ltd."), false),
    ACER("acer", ImmutableSet.of("acer"), false),
    GETAC("getac", ImmutableSet.of("Pegatron", "Getac"), true),
    PIDION("pidion", ImmutableSet.of("Bluebird Soft Inc."), true),
    PANASONIC("panasonic", ImmutableSet.of("casio"), true),
    DRS("", ImmutableSet.of(""), true),
    AMAZON("amazon", ImmutableSet.of("amazon"), false),
    UROVO("urovo", ImmutableSet.of("urovo"), false);

    private final String name;
    private final Set<String> manufacturerNames;
    /**
     * Exposed only through isSilentDeviceAdmin. The six constants with true are HONEYWELL,
     * MOTOROLA, GETAC, PIDION, PANASONIC and DRS.
     */
    private final boolean silentDeviceAdminFlag;

    Vendor(final String name, final Set<String> manufacturerNames, final boolean silentDeviceAdminFlag) {
        this.name = name;
        this.manufacturerNames = manufacturerNames;
        this.silentDeviceAdminFlag = silentDeviceAdminFlag;
    }

    @NotNull
    public static Optional<Vendor> forName(@Nullable final String name) {
        // Parsing is delegated to EnumUtils.parseEnum, which accepts a nullable name and returns
        // an Optional.
        return EnumUtils.parseEnum(Vendor.class, name);
    }

    public String getName() {
        return name;
    }

    public boolean isSilentDeviceAdmin() {
        return silentDeviceAdminFlag;
    }

    /**
     * Returns true when any listed name equals manufacturerName ignoring case. For example,
     * MOTOROLA accepts "motorola solutions" but not "Motorola".
     */
    public boolean isManufacturerOf(final String manufacturerName) {
        return FluentList.fromCollection(manufacturerNames).any(new Transformer<Boolean, String>() {
            @Override
            public Boolean transform(final String item) {
                return matchesManufacturer(item);
            }

            public Boolean matchesManufacturer(final String item) {
                return item.compareToIgnoreCase(manufacturerName) == 0;
            }
        });
    }

    @Override
    public String toString() {
        // Includes all three fields, for logging.
        final StringBuilder sb = new StringBuilder("Vendor{");
        sb.append("name='").append(name).append('\'');
        sb.append(", manufacturerNames=").append(manufacturerNames);
        sb.append(", silentDeviceAdminFlag=").append(silentDeviceAdminFlag);
        sb.append('}');
        return sb.toString();
    }
}
