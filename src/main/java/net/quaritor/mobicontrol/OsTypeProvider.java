/*
 * Guice Provider<Integer> for an OS type chosen by the app's signature, in the same way
 * MethodIdProvider picks its id.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.signature.DeviceDetector;

public class OsTypeProvider implements Provider<Integer> {

    private final DeviceDetector signatureDetector;
    private final Logger logger;

    @Override
    public Integer get() {
        return getOsType();
    }

    @Inject
    public OsTypeProvider(DeviceDetector signatureDetector, Logger logger) {
        this.signatureDetector = signatureDetector;
        this.logger = logger;
    }

    public Integer getOsType() {
        logger.debug("[OsTypeProvider] application Signature is Soti Release Signature: " + signatureDetector.isReleaseSignature());
        // A release signature gives 600 and any other gives 800; each get() asks the detector
        // again, since no result is stored.
        return signatureDetector.isReleaseSignature() ? 600 : 800;
    }

}
