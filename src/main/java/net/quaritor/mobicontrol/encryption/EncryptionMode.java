/*
 * Three storage encryption commands. NONE is the stored default meaning nothing is pending, and
 * forName parses a possibly null string into a Guava Optional.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.Nullable;

public enum EncryptionMode {
    NONE,
    ENCRYPT,
    DECRYPT;

    public static Optional<EncryptionMode> forName(@Nullable String mode){
        return EnumUtils.parseEnum(EncryptionMode.class, mode);
    }
}
