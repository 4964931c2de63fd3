/*
 * Pairs the selected remote-control API with the APIs it is compatible with. supportsApi and the
 * read-only view both work on the list passed to the constructor, which is stored as given.
 */
package net.quaritor.mobicontrol.mdmconfig;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RcConfiguration {
    private final RcType api;
    private final List<RcType> compatibleApis;

    public RcConfiguration(@NotNull RcType api, @NotNull List<RcType> compatibleApis) {
        this.api = api;
        this.compatibleApis = compatibleApis;
    }

    @NotNull
    public RcType getApi() {
        return api;
    }

    @NotNull
    public List<RcType> getCompatibleApis() {
        // Wraps the stored list in an unmodifiable view instead of copying it, so later changes
        // made through the original list show through.
        return Collections.unmodifiableList(compatibleApis);
    }

    public boolean supportsApi(@NotNull final RcType rcType) {
        return compatibleApis.contains(rcType);
    }

    public String getDisplayString() {
        return api.getDisplayString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RcConfiguration{");
        sb.append("rcApi=").append(api).append(", compatibleRcApis=").append(compatibleApis);
        sb.append('}');
        return sb.toString();
    }
}
