/*
 * Source of an optional MDM version string, which is absent when none is available.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public interface MdmVersionProvider {
    @NotNull
    Optional<String> getMdmVersion();
}
