/*
 * Immutable description of the device's management API: vendor, platform version, signature flag,
 * optional model, option bits, and two MDM sets (active and compatible). The with-methods return
 * new copies that differ only in the active set, which is how the loader overlays saved active
 * MDMs onto detected values. The getters expose the active set in several forms: unmodifiable
 * views, enum names for storage, numeric ids, and a display summary.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.bf.collect.Joiner;

import org.jetbrains.annotations.NotNull;

public class ApiConfiguration {
    private final Vendor vendor;
    /**
     * Package-private rather than private, so classes in this package can read the raw set without
     * the unmodifiable wrapper.
     */
    final Set<KnownMdm> activeMdms;
    private final Set<KnownMdm> compatibleMdms;
    private final int platformVersion;
    private final boolean signed;
    private final int options;
    private final Optional<SamsungModel> model;

    public ApiConfiguration(
            @NotNull final Vendor vendor,
            final int platformVersion,
            final boolean signed,
            @NotNull final Optional<SamsungModel> model,
            @NotNull final Set<KnownMdm> activeMdms,
            @NotNull final Set<KnownMdm> compatibleMdms,
            final int options
    ) {
        this.vendor = vendor;
        this.activeMdms = activeMdms;
        this.compatibleMdms = compatibleMdms;
        this.platformVersion = platformVersion;
        this.signed = signed;
        this.model = model;
        this.options = options;
    }

    /**
     * Replaces the active set with a one-element EnumSet and copies every other field unchanged.
     */
    @NotNull
    public ApiConfiguration withActiveMdm(@NotNull final KnownMdm activeMdm) {
        return new ApiConfiguration(vendor, platformVersion, signed, model, EnumSet.of(activeMdm), compatibleMdms, options);
    }

    /**
     * Stores the given set as it is, without copying, so later changes to that set would show
     * through this instance.
     */
    @NotNull
    public ApiConfiguration withActiveMdms(@NotNull final Set<KnownMdm> activeMdms) {
        return new ApiConfiguration(vendor, platformVersion, signed, model, activeMdms, compatibleMdms, options);
    }

    @NotNull
    public Vendor getVendor() {
        return vendor;
    }

    public boolean hasSpecificVendor() {
        return vendor != Vendor.GENERIC;
    }

    @NotNull
    public Set<KnownMdm> getActiveMdms() {
        // Returns a read-only view, so changes to the underlying set still appear through it, but
        // callers cannot add or remove entries.
        return Collections.unmodifiableSet(activeMdms);
    }

    @NotNull
    public Set<KnownMdm> getCompatibleMdms() {
        return Collections.unmodifiableSet(compatibleMdms);
    }

    @NotNull
    public Set<String> getActiveMdmIds() {
        // Drops entries with negative ids (NONE and SAMSUNG_ELM) and converts the rest to decimal
        // strings. For example, {GENERIC, SAMSUNG_MDM2} gives {"0", "802"}.
        return FluentList.fromCollection(activeMdms).filter(KnownMdm.FILTER_OF_NON_NEGATIVE_MDM_APIS).map(KnownMdm.MAPPER_OF_MDM_IDS).toSet();
    }

    @NotNull
    public Set<String> getActiveMdmNames() {
        // Uses name() rather than toString(), because toString() returns the display name and
        // forNames needs the enum names when storage parses them back.
        return FluentList.fromCollection(activeMdms).map(new Transformer<String, KnownMdm>() {
            @Override
            public String transform(final KnownMdm value) {
                return value.name();
            }
        }).toSet();
    }

    public boolean containsAllActiveMdms(@NotNull final Set<KnownMdm> mdmIds) {
        return FluentList.fromCollection(mdmIds).any(new Transformer<Boolean, KnownMdm>() {
            @Override
            public Boolean transform(final KnownMdm value) {
                return activeMdms.contains(value);
            }
        });
    }

    public boolean isActiveMdm(@NotNull final KnownMdm mdmId) {
        return activeMdms.contains(mdmId);
    }

    public boolean isCompatibleMdm(@NotNull final KnownMdm mdmId) {
        return compatibleMdms.contains(mdmId);
    }

    public int getPlatformVersion() {
        return platformVersion;
    }

    public boolean isSigned() {
        return signed;
    }

    public Optional<SamsungModel> getModel() {
        return model;
    }

    public int getOptions() {
        return options;
    }

    /**
     * Uses the same negative-id filter as getActiveMdmIds, then joins the display names with an
     * empty separator.
     */
    public String getActiveMdmSummary() {
        return Joiner.on("").join(
                FluentList.fromCollection(activeMdms)
                        .filter(KnownMdm.FILTER_OF_NON_NEGATIVE_MDM_APIS)
                        .map(new Transformer<String, KnownMdm>() {
                            @Override
                            public
                            String transform(final KnownMdm value) {
                                return value.getDisplayName();
                            }
                        }).toSet());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApiConfiguration");
        sb.append("{vendor=").append(vendor);
        sb.append(", activeMdms=").append(activeMdms);
        sb.append(", compatibleMdms=").append(compatibleMdms);
        sb.append(", platformVersion=").append(platformVersion);
        sb.append(", signed=").append(signed);
        sb.append(", model=").append(model);
        sb.append('}');
        return sb.toString();
    }
}
