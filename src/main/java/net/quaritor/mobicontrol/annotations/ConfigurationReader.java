/*
 * Turns the annotations on a Guice module class into a ModuleConfiguration. readConfiguration
 * calls one static reader per annotation. Each missing annotation yields a neutral value (an empty
 * set, false, or 0) instead of failing, except @Id, which is required. The shared empty arrays act
 * as sentinels, so an absent annotation maps to one shared unmodifiable empty set rather than a
 * new EnumSet.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.SamsungModel;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class ConfigurationReader {

    /**
     * Sentinel compared by reference in readMdms; only the path without the annotation leaves this
     * exact array in place.
     */
    private static final KnownMdm[] EMPTY_MDMS = new KnownMdm[0];
    private static final Vendor[] EMPTY_VENDORS = new Vendor[0];
    private static final SamsungModel[] EMPTY_SIGNATURES = new SamsungModel[0];

    private static final Set<KnownMdm> EMPTY_MDM_SET = Collections.unmodifiableSet(new HashSet<KnownMdm>());
    private static final Set<Vendor> EMPTY_VENDOR_SET = Collections.unmodifiableSet(new HashSet<Vendor>());
    private static final Set<SamsungModel> EMPTY_SIGNATURE_SET = Collections.unmodifiableSet(new HashSet<SamsungModel>());

    public ModuleConfiguration readConfiguration(final Class<? extends AbstractModule> moduleClass) {
        String id = readId(moduleClass);

        Set<Vendor> vendors = readVendors(moduleClass);
        Set<KnownMdm> mdms = readMdms(moduleClass);

        boolean signatureRequired = hasSignatureAnnotation(moduleClass);
        boolean vendorOrSignatureRequired = hasVendorOrSignatureAnnotation(moduleClass);

        int minPlatform = readMinPlatform(moduleClass);
        int maxPlatform = readMaxPlatform(moduleClass);

        Set<SamsungModel> signatures = readSignatures(moduleClass);

        return new ModuleConfiguration(id, moduleClass, vendors, mdms, signatureRequired, vendorOrSignatureRequired, minPlatform, maxPlatform, signatures);
    }

    private static boolean hasSignatureAnnotation(final Class<? extends AbstractModule> moduleClass) {
        return moduleClass.getAnnotation(SignatureRequired.class) != null;
    }

    private static boolean hasVendorOrSignatureAnnotation(final Class<? extends AbstractModule> moduleClass) {
        // The vendor-or-signature requirement is read from @EnterpriseOnly. ModuleConfiguration
        // then accepts a device that is signed or that reports a specific vendor other than
        // Amazon.
        return moduleClass.getAnnotation(EnterpriseOnly.class) != null;
    }

    private static String readId(final Class<? extends AbstractModule> moduleClass) {
        Id idAnnotation = moduleClass.getAnnotation(Id.class);
        // A module class without @Id is rejected through Preconditions2.checkArgument with a
        // message naming the class, so every configuration read here carries an id.
        Preconditions2.checkArgument(idAnnotation != null, "@Id annotation is required for module classes. "+
                "Check '"+moduleClass.getName()+"' annotations configuration.");
        return idAnnotation.value();
    }

    private static Set<KnownMdm> readMdms(final Class<? extends AbstractModule> moduleClass) {
        KnownMdm[] mdms = EMPTY_MDMS;

        Features featuresAnnotation = moduleClass.getAnnotation(Features.class);
        if (featuresAnnotation != null) {
            mdms = featuresAnnotation.features();
        }

        // The reference check takes the empty-set path only when @Features is absent; otherwise
        // the annotation's array is copied into an EnumSet.
        return mdms == EMPTY_MDMS ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
    }

    private static Set<Vendor> readVendors(final Class<? extends AbstractModule> moduleClass) {
        Vendor[] vendors = EMPTY_VENDORS;

        Bindings bindings = moduleClass.getAnnotation(Bindings.class);
        if (bindings != null) {
            vendors = bindings.bindings();
        }

        return vendors == EMPTY_VENDORS ? EMPTY_VENDOR_SET : EnumSet.copyOf(Arrays.asList(vendors));
    }

    private static int readMinPlatform(final Class<? extends AbstractModule> moduleClass) {
        VersionInfo platformVersionAnnotation = moduleClass.getAnnotation(VersionInfo.class);
        // A nonzero major pins the minimum to that single version; otherwise minor is the lower
        // bound. Example: major 0 with minor 19 gives 19, major 21 gives 21, and no annotation
        // gives 0, which ModuleConfiguration treats as no lower bound.
        return platformVersionAnnotation == null ? 0 : platformVersionAnnotation.major() != 0 ? platformVersionAnnotation.major() : platformVersionAnnotation.minor();
    }

    private static int readMaxPlatform(final Class<? extends AbstractModule> moduleClass) {
        VersionInfo platformVersionAnnotation = moduleClass.getAnnotation(VersionInfo.class);
        // Mirrors readMinPlatform, with build as the upper bound: major 0 with build 23 gives a
        // maximum of 23, while major 21 gives 21, so a nonzero major makes minimum and maximum
        // equal.
        return platformVersionAnnotation == null ? 0 : platformVersionAnnotation.major() != 0 ? platformVersionAnnotation.major() : platformVersionAnnotation.build();
    }

    private static Set<SamsungModel> readSignatures(final Class<? extends AbstractModule> moduleClass) {
        SamsungModel[] signatures = EMPTY_SIGNATURES;

        Modules moduleSignatures = moduleClass.getAnnotation(Modules.class);
        if (moduleSignatures != null) {
            signatures = moduleSignatures.modules();
        }

        // Same sentinel scheme as readMdms, applied to @Modules.
        return signatures == EMPTY_SIGNATURES ? EMPTY_SIGNATURE_SET : EnumSet.copyOf(Arrays.asList(signatures));
    }
}
