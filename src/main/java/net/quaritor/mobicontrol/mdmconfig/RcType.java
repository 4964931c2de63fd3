/*
 * Remote-control API types, each with a numeric id and a display string, parsed from stored enum
 * names by forName.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import org.jetbrains.annotations.Nullable;

import net.quaritor.mobicontrol.util.EnumUtils;

public enum RcType {
    /**
     * NONE and the two vendor-specific types have empty display strings; only ANDROID_GENERIC has
     * display text.
     */
    NONE(0, ""),
    SAMSUNG_RC_V1(810, ""),
    ANDROID_RC_PLUS(811, ""),
    ANDROID_GENERIC(910, "Generic"),
    ;

    private final int id;
    private final String displayString;

    RcType(final int id, final String displayString) {
        this.id = id;
        this.displayString = displayString;
    }

    public int getRcId() {
        return id;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static Optional<RcType> forName(@Nullable final String name) {
        return EnumUtils.parseEnum(RcType.class, name);
    }
}
