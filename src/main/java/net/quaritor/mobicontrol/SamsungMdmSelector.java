/*
 * Samsung vendor detector that asks an EnterpriseSdkDetector which MDM the device has. getMdmTypes
 * wraps that single result in a set, isSupported checks that the set holds no COMPATIBILITY entry,
 * and getSupportedMdmTypes returns the detected MDM's own list of supported MDMs. Every method
 * asks the detector again on each call.
 */
package net.quaritor.mobicontrol;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.licensing.samsungmdm.EnterpriseSdkDetector;
import net.quaritor.mobicontrol.licensing.samsungmdm.VendorDetectorBase;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmSelector extends VendorDetectorBase {

    private final EnterpriseSdkDetector mdmProvider;

    public SamsungMdmSelector(EnterpriseSdkDetector mdmProvider) {
        super(Vendor.SAMSUNG);
        this.mdmProvider = mdmProvider;
    }

    @Override
    public boolean isSupported(final boolean useMultiUserEnrollment) {
        // The set always holds exactly one element, so this returns true exactly when the detected
        // MDM is not COMPATIBILITY; for example, SAMSUNG_MDM3 gives true and COMPATIBILITY gives
        // false.
        return FluentList.fromCollection(getMdmTypes(useMultiUserEnrollment)).all(new Transformer<Boolean, KnownMdm>() {
            @Override
            public Boolean transform(KnownMdm input) {
                return input != KnownMdm.COMPATIBILITY;
            }
        });
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(boolean ignored) {
        // the multi-user flag is not used here
        final Set<KnownMdm> mdms = new HashSet<>();
        // A new HashSet is built on every call, so a caller that changes the returned set does not
        // affect later results.
        mdms.add(mdmProvider.detectEnterpriseMdm());
        return mdms;
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(boolean useMultiUserEnrollment) {
        // the multi-user flag is not used here
        return mdmProvider.detectEnterpriseMdm().listSupportedMdms();
    }
}
