/*
 * Reports the MDM version string from the LG MDM manager. Any runtime failure from that service,
 * or a null result, becomes an absent Optional, and failures are logged with their exception.
 */
package net.quaritor.mobicontrol.mdmconfig;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class LgMdmVersionProvider implements MdmVersionProvider {
    private final LGMDMManager lgMdmManager;
    private final Logger logger;

    @Inject
    public LgMdmVersionProvider(@NotNull final LGMDMManager lgMdmManager, @NotNull final Logger logger) {
        this.lgMdmManager = lgMdmManager;
        this.logger = logger;
    }

    @Override
    @NotNull
    public Optional<String> getMdmVersion() {
        String mdmVersion = null;
        try {
            // If this call throws, mdmVersion keeps its initial null, which fromNullable below
            // turns into absent.
            mdmVersion = lgMdmManager.getMDMVersion();
        } catch (final RuntimeException lgMdmFailure) { // we catch all runtime exceptions arising from LG MDM service
            logger.error("[LgMdmVersionService][getMdmVersionInfo] - failed to read MDM version", lgMdmFailure);
        }

        return Optional.fromNullable(mdmVersion);
    }
}
