package net.quaritor.mobicontrol.packager.pcg;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import net.quaritor.mobicontrol.util.EnumUtils;

/**
 * platform enum
 *
 */
public enum Platform {

    /**
     * android platform.
     */
    Android,
    /**
     * ALL is a catch-all value, not a real platform.
     */
    ALL;

    /**
     * @param platformName Platform name
     * @return platform Platform item
     */
    public static @NotNull
    Optional<Platform> forName(final @Nullable String platformName) {
        // An empty Optional is returned when the name matches no constant.
        return EnumUtils.parseEnum(Platform.class, platformName);
    }
}
