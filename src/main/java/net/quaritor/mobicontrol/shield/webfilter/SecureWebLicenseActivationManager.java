/*
 * Activates and deactivates the web filter license and keeps WebFilterLicenseStorage's state in
 * step with each stage. Activation sets the state to pending and calls the library's license init
 * with the key. On success it records ACTIVE and the key. On failure it records an error state
 * chosen by exception type and rethrows it wrapped in LicenseActivationException. Deactivation
 * only changes the stored state.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.secureweb.client.SecureWebLicenseManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

import org.jetbrains.annotations.NotNull;

public class SecureWebLicenseActivationManager extends BaseLicenseActivationManager {

    private final Context context;
    private final WebFilterLicenseStorage storage;
    private final Logger logger;

    @Inject
    public SecureWebLicenseActivationManager(@NotNull final Context context, @NotNull final WebFilterLicenseStorage licenseStorage, @NotNull final Logger logger) {
        super(licenseStorage, logger);
        this.context = context;
        this.storage = licenseStorage;
        this.logger = logger;
    }

    @Override
    public void deactivateLicense() throws LicenseDeactivationException {
        logger.debug("[SecureWebLicenseActivationManager][deactivateLicense] start deactivation ");
        // Only the stored state changes here: no library call is made, and the stored license key
        // stays as it is.
        storage.setLicenseState(LicenseState.DEACTIVATED);
        logger.debug("[SecureWebLicenseActivationManager][deactivateLicense] end deactivation ");
    }

    @Override
    public void activateLicense(final String activationKey) throws LicenseActivationException {
        logger.debug("[SecureWebLicenseActivationManager][activateLicense] start activation");
        // Pending is written before the library call, so an Error or other throwable not caught
        // below leaves the state at PENDING_ACTIVATION.
        storage.setLicenseState(LicenseState.PENDING_ACTIVATION);
        try {
            SecureWebLicenseManager.initLicense(context, activationKey);
            // The key is stored only after init succeeds, so a rejected key never replaces the
            // stored one.
            storage.setLicenseState(LicenseState.ACTIVE);
            storage.setLicenseKey(activationKey);
        } catch (SecureWebLicenseManager.WRLicenseManagerUnexpectedError e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_UNEXPECTED_ERROR);
            throw new LicenseActivationException(e);
        } catch (SecureWebLicenseManager.WRLicenseManagerInvalidKeycode e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY);
            throw new LicenseActivationException(e);
        } catch (SecureWebLicenseManager.WRLicenseManagerLicenseCheckFailure e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE);
            throw new LicenseActivationException(e);
        } catch (SecureWebLicenseManager.WRLicenseManagerEngineLicenseExpired e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_EXPIRED);
            throw new LicenseActivationException(e);
        } catch (final RuntimeException e) {
            storage.setLicenseState(LicenseState.ACTIVATING_UNKNOWN_ERROR);
            throw new LicenseActivationException(e);
        }
        logger.debug("[SecureWebLicenseActivationManager][processLicense] end of activation ");
    }
}
