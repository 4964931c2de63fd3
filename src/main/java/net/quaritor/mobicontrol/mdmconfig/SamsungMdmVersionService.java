/*
 * Reports the Samsung enterprise SDK version as a short version string. The value is read from the
 * injected EnterpriseDeviceManager and normalized through MdmVersions.parse.
 */
package net.quaritor.mobicontrol.mdmconfig;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.version.MdmVersions;

import org.jetbrains.annotations.NotNull;

public final class SamsungMdmVersionService implements MdmVersionProvider {
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    @Inject
    public SamsungMdmVersionService(@NotNull final EnterpriseDeviceManager enterpriseDeviceManager,
                                    @NotNull final Logger logger) {
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @NotNull
    @Override
    public Optional<String> getMdmVersion() {
        try {
            // Any RuntimeException from reading, converting or parsing the version, including one
            // caused by a null result, is caught below. It is logged and turned into an absent
            // value instead of reaching the caller.
            return Optional.of(MdmVersions.parse(enterpriseDeviceManager.getEnterpriseSdkVer().toString(), "").toShortString());
        } catch (RuntimeException e) {
            logger.error("[SamsungMdmVersionService][getMdmVersionInfo] - failed to read MDM version", e);
            return Optional.absent();
        }
    }
}
