/*
 * Lists the known MDM APIs, each with a numeric id, a display name and a link to the previous
 * version of the same family. Following these links yields the versions an MDM also supports,
 * oldest first, stopping at COMPATIBILITY or NONE. Shared Transformer constants filter entries by
 * id and map them to ids, so other classes can reuse them in FluentList pipelines. Names are
 * parsed with the enum's own name(), while toString() returns the display name.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.EnumUtils;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum KnownMdm {
    /**
     * NONE ends every chain, and COMPATIBILITY is the base that each family's first version points
     * to.
     */
    NONE(-1, "", null),
    COMPATIBILITY(0, "Compatibility", NONE),
    GENERIC(0, "Generic", COMPATIBILITY),


    SAMSUNG_MDM1(801, "Samsung MDM 1", COMPATIBILITY),
    SAMSUNG_MDM2(802, "Samsung MDM 2", SAMSUNG_MDM1),
    SAMSUNG_MDM21(803, "Samsung MDM 2.1", SAMSUNG_MDM2),
    SAMSUNG_MDM3(804, "Samsung MDM 3", SAMSUNG_MDM21),
    SAMSUNG_MDM4(805, "Samsung MDM 4", SAMSUNG_MDM3),
    SAMSUNG_MDM401(806, "Samsung MDM 4.0.1", SAMSUNG_MDM4),
    SAMSUNG_KNOX1(820, "Samsung KNOX 1.0", COMPATIBILITY),
    /**
     * The negative id keeps this entry out of getActiveMdmIds and getActiveMdmSummary, just as it
     * does for NONE.
     */
    SAMSUNG_ELM(-1, "<Samsung ELM>", COMPATIBILITY),

    ENTERPRISE_22(900, "Plus 2.2", COMPATIBILITY),
    ENTERPRISE_23(901, "Plus 2.3", ENTERPRISE_22),
    ENTERPRISE_30(902, "Plus 3.0", ENTERPRISE_23),
    ENTERPRISE_40(903, "Plus 4.0", ENTERPRISE_30),
    ENTERPRISE_41(904, "Plus 4.1", ENTERPRISE_40),

    LG_MDM1(923, "", COMPATIBILITY),
    LG_MDM2(924, "", LG_MDM1),

    LENOVO_MDM1(927, "Lenovo MDM 1", COMPATIBILITY),

    MOTOROLA_MX10(950, "Motorola MDM 0", COMPATIBILITY),
    MOTOROLA_MX11(951, "Motorola MDM 1", MOTOROLA_MX10),
    MOTOROLA_MX12(952, "Motorola MDM 2", MOTOROLA_MX11),
    MOTOROLA_MX134(953, "Motorola MDM 3", MOTOROLA_MX12),

    CASIO_MDM1(980, "Casio MDM 1", COMPATIBILITY),
    AMAZON_MDM1(1000, "Amazon MDM 1", COMPATIBILITY),
    ACER_MDM0(990, "Acer", COMPATIBILITY),

    ;

    /**
     * COMPATIBILITY and GENERIC share id 0, so a filter starting at this value still keeps both of
     * them.
     */
    public static final int LOWEST_MDM_ID = 0;

    public static final Transformer<Boolean, KnownMdm> FILTER_OF_NON_NEGATIVE_MDM_APIS =
            new Transformer<Boolean, KnownMdm>() {
                @Override
                public Boolean transform(final KnownMdm value) {
                    return value.getMdmId() >= LOWEST_MDM_ID;
                }
            };

    public static final Transformer<String, KnownMdm> MAPPER_OF_MDM_IDS =
            new Transformer<String, KnownMdm>() {
                @Override
                public String transform(final KnownMdm value) {
                    return Integer.toString(value.getMdmId());
                }
            };

    /**
     * Returns a boxed Integer, unlike MAPPER_OF_MDM_IDS, which renders the same id as a String.
     */
    public static final Transformer<Integer, KnownMdm> GET_MDM_ID_DELEGATE =
            new Transformer<Integer, KnownMdm>() {
                @Override
                public Integer transform(final KnownMdm value) {
                    return value.getMdmId();
                }
            };

    private final int id;
    private final String displayName;
    /**
     * Nullable only for NONE; each other constant names a constant declared above it.
     */
    private final KnownMdm previousMdm;

    KnownMdm(final int id, final String displayName, @Nullable final KnownMdm previousMdm) {
        this.id = id;
        this.displayName = displayName;
        this.previousMdm = previousMdm;
    }

    @NotNull
    public static Set<KnownMdm> forNames(final String[] names) {
        // A HashSet merges duplicate names into one entry and keeps no input order.
        final Set<KnownMdm> result = new HashSet<KnownMdm>();
        for (final String name : names) {
            final Optional<KnownMdm> mdm = forName(name);
            if (mdm.isPresent()) {
                result.add(mdm.get());
            }
        }
        return result;
    }

    @NotNull
    public static Optional<KnownMdm> forName(@Nullable final String name) {
        return EnumUtils.parseEnum(KnownMdm.class, name);
    }

    public int getMdmId() {
        return id;
    }

    /**
     * A LinkedHashSet keeps the order in which the recursion adds entries. For example,
     * SAMSUNG_MDM21 gives [SAMSUNG_MDM1, SAMSUNG_MDM2, SAMSUNG_MDM21], while GENERIC gives only
     * [GENERIC].
     */
    @NotNull
    public Set<KnownMdm> listSupportedMdms() {
        return collectSupportedMdms(this, new LinkedHashSet<KnownMdm>());
    }

    private Set<KnownMdm> collectSupportedMdms(final KnownMdm source, final Set<KnownMdm> result) {
        // The recursion stops before COMPATIBILITY, NONE or null, so those entries never appear
        // unless the start itself is one of them. It also adds the previous version before the
        // current one, which makes the result list the oldest version first.
        if (source.previousMdm != COMPATIBILITY && source.previousMdm != NONE && source.previousMdm != null) {
            collectSupportedMdms(source.previousMdm, result);
        }
        result.add(source);
        return result;
    }

    /**
     * Returns the display name, so string concatenation and logging show the display text, which
     * may be empty (as for the LG entries), rather than the enum name.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getDisplayName() {
        return displayName;
    }

}
