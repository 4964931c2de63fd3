/*
 * Maps a device model string to a known Samsung model by comparing it case-insensitively with each
 * constant's model string. A null input or no match returns absent.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum SamsungModel {
    SGH_I717("SAMSUNG-SGH-I717");

    private final String name;

    SamsungModel(final String name) {
        this.name = name;
    }

    @NotNull
    public static Optional<SamsungModel> forName(@Nullable final String name) {
        Optional<SamsungModel> model = Optional.absent();
        // The first constant whose string matches wins and the loop stops there.
        for (SamsungModel v : values()) {
            if (v.isNameMatches(name)) {
                model = Optional.of(v);
                break;
            }
        }

        return model;
    }

    private boolean isNameMatches(final String name) {
        return this.name.equalsIgnoreCase(name);
    }
}
