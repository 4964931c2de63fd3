/*
 * Builds ModuleConfiguration instances from plain values instead of annotations, with the fixed id
 * "test-id" and no module class. Fields left unset stay neutral: empty sets, false flags and 0
 * platform bounds, all of which ModuleConfiguration reads as no restriction.
 */
package net.quaritor.mobicontrol.annotations;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.SamsungModel;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ModuleConfigurationBuilder {

    private Set<Vendor> vendors = new HashSet<Vendor>();
    private Set<KnownMdm> mdms = new HashSet<KnownMdm>();
    private Set<SamsungModel> signatures = new HashSet<SamsungModel>();
    private boolean signatureRequired;
    private boolean vendorOrSignatureRequired;
    private int minPlatform;
    private int maxPlatform;

    public ModuleConfigurationBuilder withVendors(final Vendor... vendors) {
        // Replaces any earlier vendors rather than adding to them. Calling it with no arguments
        // leaves an empty set, which matches every vendor.
        this.vendors = new HashSet<Vendor>(Arrays.asList(vendors));
        return this;
    }

    public ModuleConfigurationBuilder withMdms(final KnownMdm... mdms) {
        this.mdms = new HashSet<KnownMdm>(Arrays.asList(mdms));
        return this;
    }

    public ModuleConfigurationBuilder requireSignature() {
        // Flags can only be switched on; the builder offers no way to clear them.
        signatureRequired = true;
        return this;
    }

    public ModuleConfigurationBuilder requireVendorOrSignature() {
        vendorOrSignatureRequired = true;
        return this;
    }

    public ModuleConfigurationBuilder withMinPlatform(final int minPlatform) {
        this.minPlatform = minPlatform;
        return this;
    }

    public ModuleConfigurationBuilder withMaxPlatform(final int maxPlatform) {
        this.maxPlatform = maxPlatform;
        return this;
    }

    public ModuleConfigurationBuilder withSignatures(final SamsungModel... signatures) {
        this.signatures = new HashSet<SamsungModel>(Arrays.asList(signatures));
        return this;
    }

    public ModuleConfiguration build() {
        // Each result shares the builder's current set objects. Later with* calls swap in new
        // sets, so configurations already built stay unaffected.
        return new ModuleConfiguration("test-id", null, vendors, mdms, signatureRequired, vendorOrSignatureRequired, minPlatform, maxPlatform, signatures);
    }
}
