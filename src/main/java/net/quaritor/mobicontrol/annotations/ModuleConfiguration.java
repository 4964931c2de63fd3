/*
 * Holds the requirements that one module class declares and decides two things with them. matches
 * tests whether a device's ApiConfiguration satisfies every requirement. compareSpecificity orders
 * configurations so that stricter ones sort first. Throughout, empty sets and zero platform bounds
 * mean no restriction. ConfigurationReader builds instances from annotations and
 * ModuleConfigurationBuilder builds them from values, and ModuleRegistry uses equals and hashCode
 * as its map key.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.SamsungModel;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.BinaryFunction;

import java.util.Collections;
import java.util.Set;

public class ModuleConfiguration implements Comparable {
    private final String id;
    private final Class<? extends AbstractModule> moduleClass;
    private final Set<Vendor> vendors;
    /**
     * Must not be null, because matches calls isEmpty on it, as it does on vendors and signatures.
     */
    private final Set<KnownMdm> mdms;
    private final boolean signatureRequired;
    private final boolean vendorOrSignatureRequired;
    /**
     * Platform bounds are inclusive, and 0 switches the bound off (see meetsMinPlatform and
     * meetsMaxPlatform).
     */
    private final int minPlatform;
    private final int maxPlatform;
    private final Set<SamsungModel> signatures;

    /**
     * Comparable is used raw, so compareTo casts its argument, and anything that is not a
     * ModuleConfiguration fails with ClassCastException.
     */
    @Override
    public int compareTo(final Object o) {
        return compareSpecificity((ModuleConfiguration) o);
    }

    public ModuleConfiguration(final String id, final Class<? extends AbstractModule> moduleClass,
                               final Set<Vendor> vendors, final Set<KnownMdm> mdms,
                               final boolean signatureRequired, final boolean vendorOrSignatureRequired,
                               final int minPlatform, final int maxPlatform,
                               final Set<SamsungModel> signatures) {
        this.id = id;
        this.moduleClass = moduleClass;
        this.vendors = vendors;
        this.mdms = mdms;
        this.signatureRequired = signatureRequired;
        this.vendorOrSignatureRequired = vendorOrSignatureRequired;
        this.minPlatform = minPlatform;
        this.maxPlatform = maxPlatform;
        this.signatures = signatures;
    }

    public String getId() {
        return id;
    }

    public Class<? extends AbstractModule> getModuleClass() {
        return moduleClass;
    }

    public Set<Vendor> getVendors() {
        return vendors;
    }

    public Set<KnownMdm> getMdms() {
        return Collections.unmodifiableSet(mdms);
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public boolean isVendorOrSignatureRequired() {
        return vendorOrSignatureRequired;
    }

    public int getMinPlatform() {
        return minPlatform;
    }

    public int getMaxPlatform() {
        return maxPlatform;
    }

    public Set<SamsungModel> getSignatures() {
        return signatures;
    }

    /**
     * The device matches only when all four groups hold. Example: a configuration with minPlatform
     * 21 on a device at platform 19 fails on versions alone, whatever its vendor or signature.
     */
    boolean matches(final ApiConfiguration apiConfiguration) {
        boolean versionsCompatible = meetsMinPlatform(apiConfiguration) && meetsMaxPlatform(apiConfiguration);
        boolean vendorCompatible = matchesVendor(apiConfiguration) && meetsMdmRequirement(apiConfiguration);
        boolean artifactsCompatible = meetsSignatureRequirement(apiConfiguration) && meetsVendorRequirement(apiConfiguration);
        boolean signatureCompatible = matchesSignature(apiConfiguration);

        return vendorCompatible && artifactsCompatible && versionsCompatible && signatureCompatible;
    }

    /**
     * Checks run from strongest to weakest: vendor, signature, vendor-or-signature, platform,
     * highest MDM id, signature models. When nothing differs the module class names decide, so
     * only the same class gives 0 and a sorted set keeps every configuration.
     */
    public int compareSpecificity(final ModuleConfiguration other) {
        // Each rule is tested in both directions and decides only when exactly one side is
        // stricter; otherwise the next rule is tried.
        if (hasStricterVendor(other)) {
            return -1;
        }

        if (other.hasStricterVendor(this)) {
            return 1;
        }

        if (hasStricterSignature(other)) {
            return -1;
        }

        if (other.hasStricterSignature(this)) {
            return 1;
        }

        if (hasStricterVendorOrSignature(other)) {
            return -1;
        }

        if (other.hasStricterVendorOrSignature(this)) {
            return 1;
        }

        // The higher minimum wins: min 21 against 19 gives -1. With equal minimums the lower
        // nonzero maximum wins, so max 25 against 28 gives -1, and a bound of 0 is the loosest.
        if (hasStricterPlatform(other)) {
            return -1;
        }

        if (other.hasStricterPlatform(this)) {
            return 1;
        }

        // Only the highest MDM id on each side is compared, so {3, 7} against {7} ties here and
        // falls through to the signature check.
        if (hasMoreMdms(other)) {
            return -1;
        }

        if (other.hasMoreMdms(this)) {
            return 1;
        }

        if (hasStricterSignatures(other)) {
            return -1;
        }

        if (other.hasStricterSignatures(this)) {
            return 1;
        }

        return moduleClass.getName().compareTo(other.getModuleClass().getName());
    }

    /**
     * An empty set counts as 0, so any configuration naming an MDM with a positive id ranks as
     * more specific than one naming none.
     */
    private boolean hasMoreMdms(final ModuleConfiguration other) {
        return maxMdmId(this.mdms) > maxMdmId(other.getMdms());
    }

    @Legacy
    int maxMdmId(final Set<KnownMdm> mdms) {
        // Folds the set starting from 0 and keeps the larger of the running value and each MDM id.
        // Ids 3 and 7 give 7 in either order, and an empty set gives 0.
        return FluentList.<KnownMdm>fromCollection(mdms).reduce(Integer.valueOf(0), new BinaryFunction<Integer, Integer, KnownMdm>() {

            @Override
            public Integer combine(final Integer acc, final KnownMdm next) {
                return acc.compareTo(next.getMdmId()) > 0 ? acc.intValue() : next.getMdmId();
            }
        });
    }

    @Override
    public boolean equals(final Object o) {
        // The module class takes no part in equality, nor in hashCode.
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ModuleConfiguration that = (ModuleConfiguration)o;

        if (maxPlatform != that.maxPlatform) {
            return false;
        }

        if (minPlatform != that.minPlatform) {
            return false;
        }

        if (signatureRequired != that.signatureRequired) {
            return false;
        }

        if (vendorOrSignatureRequired != that.vendorOrSignatureRequired) {
            return false;
        }

        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }

        if (mdms != null ? !mdms.equals(that.mdms) : that.mdms != null) {
            return false;
        }

        if (vendors != that.vendors) {
            return false;
        }

        return signatures == that.signatures;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same fields that equals uses, with the module
        // class left out.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (vendors != null ? vendors.hashCode() : 0);
        result = 31 * result + (mdms != null ? mdms.hashCode() : 0);
        result = 31 * result + (signatureRequired ? 1 : 0);
        result = 31 * result + (vendorOrSignatureRequired ? 1 : 0);
        result = 31 * result + minPlatform;
        result = 31 * result + maxPlatform;
        result = 31 * result + (signatures != null ? signatures.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ModuleConfiguration");
        sb.append("{id='").append(id).append('\'');
        sb.append(", moduleClass=").append(moduleClass);
        sb.append(", vendor=").append(vendors);
        sb.append(", mdms=").append(mdms);
        sb.append(", signatureRequired=").append(signatureRequired);
        sb.append(", vendorOrSignatureRequired=").append(vendorOrSignatureRequired);
        sb.append(", minPlatform=").append(minPlatform);
        sb.append(", maxPlatform=").append(maxPlatform);
        sb.append('}');
        return sb.toString();
    }

    private boolean meetsMinPlatform(final ApiConfiguration apiConfiguration) {
        // Inclusive bound: minPlatform 21 accepts a device at 21 or above and rejects one at 19,
        // while 0 accepts any version.
        return minPlatform == 0 || minPlatform <= apiConfiguration.getPlatformVersion();
    }

    private boolean meetsMaxPlatform(final ApiConfiguration apiConfiguration) {
        // Inclusive bound: maxPlatform 25 accepts 25 and below and rejects 28, while 0 accepts any
        // version.
        return maxPlatform == 0 || maxPlatform >= apiConfiguration.getPlatformVersion();
    }

    private boolean meetsSignatureRequirement(final ApiConfiguration apiConfiguration) {
        return !signatureRequired || apiConfiguration.isSigned();
    }

    private boolean meetsVendorRequirement(final ApiConfiguration apiConfiguration) {
        // Because && binds tighter than ||, the check passes when the flag is off, when the device
        // is signed, or when it reports a specific vendor that is not Amazon.
        return !vendorOrSignatureRequired || apiConfiguration.isSigned() ||
                apiConfiguration.hasSpecificVendor() && apiConfiguration.getVendor() != Vendor.AMAZON;
    }

    private boolean meetsMdmRequirement(final ApiConfiguration apiConfiguration) {
        // Every declared MDM must be active on the device; one of them alone is not enough.
        return mdms.isEmpty() || apiConfiguration.containsAllActiveMdms(mdms);
    }

    private boolean matchesVendor(final ApiConfiguration apiConfiguration) {
        // Any one listed vendor is enough, and an empty set accepts every vendor.
        return vendors.isEmpty() || vendors.contains(apiConfiguration.getVendor());
    }

    private boolean hasStricterVendor(final ModuleConfiguration other) {
        // Only empty against non-empty counts here; two non-empty vendor sets never rank against
        // each other, whatever their size.
        return other.getVendors().isEmpty() && !this.vendors.isEmpty();
    }

    private boolean hasStricterSignature(final ModuleConfiguration other) {
        return this.signatureRequired && !other.isSignatureRequired();
    }

    private boolean hasStricterVendorOrSignature(final ModuleConfiguration other) {
        return this.vendorOrSignatureRequired && !other.isVendorOrSignatureRequired();
    }

    private boolean hasStricterPlatform(final ModuleConfiguration other) {
        if (this.minPlatform != other.getMinPlatform()) {
            return this.minPlatform > other.getMinPlatform();
        }
        return this.maxPlatform != 0 && (other.getMaxPlatform() == 0 || this.maxPlatform < other.getMaxPlatform());
    }

    private boolean matchesSignature(final ApiConfiguration configuration) {
        // With a non-empty set, the device must report a model and that model must be listed, so a
        // device without a model fails.
        return signatures.isEmpty() ||
                configuration.getModel().isPresent() &&
                        signatures.contains(configuration.getModel().get());
    }

    private boolean hasStricterSignatures(final ModuleConfiguration other) {
        // As in hasStricterVendor, only whether a signature set is present matters, not what it
        // contains.
        return other.getSignatures().isEmpty() && !this.signatures.isEmpty();
    }
}
