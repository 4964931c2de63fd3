/*
 * Detects Lenovo support by loading Lenovo's device policy manager class by name. isSupported
 * needs both isEnabled and a loadable class. getMdmTypes needs only the class, and returns GENERIC
 * instead of LENOVO_MDM1 when it is missing.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor detector implementation for Lenovo.
 */
public class LenovoDetector extends VendorDetectorBase {

    /**
     * Fully qualified name handed to Class.forName; changing it changes both the support check and
     * the reported MDM type.
     */
    public static final String LENOVO_POLICY_MANAGER_CLASS = "com.lenovo.android.app.admin.LenovoDevicePolicyManager";

    public LenovoDetector() {
        super(Vendor.LENOVO);
    }

    @Override
    public boolean isSupported(final boolean isEnabled) {
        return isEnabledAndClassPresent(isEnabled, LENOVO_POLICY_MANAGER_CLASS);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        return selectMdmIfPresent(LENOVO_POLICY_MANAGER_CLASS, KnownMdm.LENOVO_MDM1);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        return KnownMdm.LENOVO_MDM1.listSupportedMdms();
    }
}
