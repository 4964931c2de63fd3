/*
 * Guice Provider<Integer> that picks a method id from the app's signature: 85 when
 * DeviceDetector.isReleaseSignature() is true and 95 otherwise, logging the detector's answer at
 * debug level.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.signature.DeviceDetector;

public class MethodIdProvider implements Provider<Integer> {

    private final DeviceDetector signatureDetector;
    private final Logger logger;

    @Override
    public Integer get() {
        // Guice calls get() for each value it serves from this provider; it forwards to
        // getMethodId, and nothing is cached here.
        return getMethodId();
    }

    @Inject
    public MethodIdProvider(DeviceDetector signatureDetector, Logger logger) {
        this.signatureDetector = signatureDetector;
        this.logger = logger;
    }

    public Integer getMethodId() {
        Integer methodId = signatureDetector.isReleaseSignature() ? 85 : 95;
        logger.debug("[MethodIdProvider] Is applicationSignatureDetector.isSotiReleaseSignature: " + signatureDetector.isReleaseSignature());
        return methodId;
    }

}
