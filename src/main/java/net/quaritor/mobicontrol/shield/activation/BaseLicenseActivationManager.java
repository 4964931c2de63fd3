/*
 * Tracks whether a stored license key has been activated and drives the one-time activation
 * through subclass APIs. Key presence is read from BaseLicenseStorage on each call. Activation is
 * remembered in an in-memory flag guarded by the synchronized activateLicenseIfNeeded.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Base class ot manager the license  key live cycle(active, inactive...).
 */
public abstract class BaseLicenseActivationManager {

    /**
     * Set only after activateLicense returns normally, and cleared nowhere in this class,
     * including clean.
     */
    private boolean activated;

    private final BaseLicenseStorage storage;

    private final Logger logger;

    protected BaseLicenseActivationManager(BaseLicenseStorage storage, Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }


    /**
     * Activate license only once.
     */
    public synchronized void activateLicenseIfNeeded() throws LicenseActivationException {
        logger.debugFormat("[%s][activateLicenseIfNeeded] - begin", getSimpleClassName());

        Optional<String> licenseKey = storage.getLicenseKey();

        // The key is re-read on every call, so a removed key throws even after an earlier
        // successful activation.
        if (!licenseKey.isPresent()) {
            throw new LicenseActivationException("No license is presented");
        }

        logger.debugFormat("[%s][activateLicenseIfNeeded] - is Active: %s", getSimpleClassName(), isLicenseAvailable());

        if (!activated) {
            logger.debugFormat("[%s][activateLicenseIfNeeded] - Start License became reactive", getSimpleClassName());

            // If this throws, the flag stays false and the next call retries activation.
            activateLicense(licenseKey.get());

            activated = true;

            logger.debugFormat("[%s][activateLicenseIfNeeded] - End License became reactive", getSimpleClassName());
        }

        logger.debugFormat("[%s][activateLicenseIfNeeded] - License already is activated", getSimpleClassName());
        logger.debugFormat("[%s][activateLicenseIfNeeded] - end", getSimpleClassName());
    }

    public void clean() {
        storage.clean();
    }

    /**
     * Check the presence of license key.
     */
    public boolean isLicenseAvailable() {
        // Reports only that a key is stored; it does not consult the activated flag.
        return storage.getLicenseKey().isPresent();
    }


    /**
     * Activate license key by implemented API.
     */
    public abstract void activateLicense(String licenseKey) throws LicenseActivationException;

    /**
     * Deactivate license key by implemented API.
     */
    public abstract void deactivateLicense() throws LicenseDeactivationException;

    private String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }
}
