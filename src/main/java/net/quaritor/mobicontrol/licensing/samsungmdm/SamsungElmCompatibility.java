package net.quaritor.mobicontrol.licensing.samsungmdm;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.startup.MetaDataReader;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

/**
 * ELM compatibility class. Lists the Samsung MDMs to be supported, taking into account whether the ELM agent
 * is enabled. Falls back to Compatibility when the detected MDM does not fit the ELM setting.
 */
public class SamsungElmCompatibility extends VendorDetectorBase {

    private static final String AGENT_KEY = "ElmAgent";

    private static final Set<KnownMdm> SAMSUNG_ELM_MDMS = EnumSet.of(KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21,
            KnownMdm.SAMSUNG_MDM3);

    private final EnterpriseSdkDetector sdkDetector;
    private final KnoxVersionDetector knoxDetector;
    private final MetaDataReader settings;

    public SamsungElmCompatibility(final EnterpriseSdkDetector sdkDetector,
                                   final KnoxVersionDetector knoxDetector, final MetaDataReader settings) {
        super(Vendor.SAMSUNG);
        this.sdkDetector = sdkDetector;
        this.knoxDetector = knoxDetector;
        this.settings = settings;
    }

    @Override
    public boolean isSupported(final boolean isMdmDiscovered) {
        return FluentList.fromCollection(getMdmTypes(isMdmDiscovered)).all(new Transformer<Boolean, KnownMdm>() {
            @Override
            public Boolean transform(final KnownMdm knownMdm) {
                return knownMdm != KnownMdm.COMPATIBILITY;
            }
        });
    }

    @Override
    public int getErrorStringId() {
        return isElmEnabled() ? StringResourceIds.elm_agent_not_compatible_with_lower_mdm : super.getErrorStringId();
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isMdmDiscovered) {
        final KnownMdm mdm = sdkDetector.detectEnterpriseMdm();

        if (isKnoxFallback(isMdmDiscovered)) {
            // No MDM discovered and ELM is disabled: fall back to compatibility
            return EnumSet.of(KnownMdm.COMPATIBILITY);
        }
        if (isIncompatibleMdm(mdm)) {
            // ELM is enabled but the detected MDM is one of MDM1-MDM3: fall back to compatibility
            return EnumSet.of(KnownMdm.COMPATIBILITY);
        }
        // Otherwise use the detected MDM
        final Set<KnownMdm> mdms = new HashSet<>();
        mdms.add(mdm);

        if (isUnsupportedByElm(mdm) && isElmEnabled()) {
            // MDM newer than MDM3 with ELM enabled: add ELM
            mdms.add(KnownMdm.SAMSUNG_ELM);

            //  add the corresponding knox mdms
            mdms.addAll(getKnoxMdms());
        }

        return EnumSet.copyOf(mdms);
    }
    
    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isMdmDiscovered) {
        final KnownMdm mdm = sdkDetector.detectEnterpriseMdm();
        final Set<KnownMdm> knownMdms = mdm.listSupportedMdms();
        return knownMdms;
    }

    private boolean isKnoxFallback(final boolean isMdmDiscovered) {
        return !isMdmDiscovered && !isElmEnabled();
    }

    private boolean isIncompatibleMdm(final KnownMdm mdm) {
        return isElmEnabled() && !isUnsupportedByElm(mdm);
    }

    private boolean isElmEnabled() {
        return settings.readMetaData(AGENT_KEY).or("0").equals("1");
    }

    private Set<KnownMdm> getKnoxMdms() {
        return knoxDetector.detectKnoxMdms();
    }

    public static boolean isUnsupportedByElm(final KnownMdm mdm) {
        return !SAMSUNG_ELM_MDMS.contains(mdm);
    }
}
