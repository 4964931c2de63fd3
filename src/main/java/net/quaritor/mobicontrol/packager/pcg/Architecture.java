package net.quaritor.mobicontrol.packager.pcg;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import net.quaritor.mobicontrol.util.EnumUtils;

/**
 * Architecture enum.
 *
 */
public enum Architecture {

    /**
     * arm architecture.
     */
    ARM,

    /**
     * x86 architecture.
     */
    X86,

    /**
     * all architecture.
     */
    ALL;

    /**
     * @param architectureName architecture type name
     * @return architecture
     */
    public static @NotNull
    Optional<Architecture> forName(final @Nullable String architectureName) {
        // An empty Optional is returned when the name matches no constant, including for null
        // input.
        return EnumUtils.parseEnum(Architecture.class, architectureName);
    }
}
