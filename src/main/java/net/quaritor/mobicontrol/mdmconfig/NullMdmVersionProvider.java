/*
 * Implementation that never reports a version, for devices with no MDM version to read.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public class NullMdmVersionProvider implements MdmVersionProvider {
    @Override
    @NotNull
    public Optional<String> getMdmVersion() {
        return Optional.absent();
    }
}
