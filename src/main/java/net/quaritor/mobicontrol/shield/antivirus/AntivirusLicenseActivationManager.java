/*
 * Activates and deactivates the antivirus engine license, and records each step's outcome as a
 * LicenseState in AntivirusLicenseStorage. activateLicense marks the state pending, passes the key
 * to the engine's license manager, and on success stores ACTIVE and then the key. Each engine
 * failure type maps to its own error state before it is rethrown as LicenseActivationException.
 * deactivateLicense only writes the DEACTIVATED state.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.EngineLicenseManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

import org.jetbrains.annotations.NotNull;

public class AntivirusLicenseActivationManager extends BaseLicenseActivationManager {

    /**
     * Needed only to pass to the engine's initLicense call.
     */
    private final Context context;
    private final AntivirusLicenseStorage storage;
    private final Logger logger;

    @Inject
    public AntivirusLicenseActivationManager(@NotNull Context context, @NotNull AntivirusLicenseStorage
            storage, @NotNull Logger logger) {
        super(storage, logger);
        this.context = context;
        // The same storage object also goes to the base class; this typed reference lets the class
        // write states and the key directly.
        this.storage = storage;
        this.logger = logger;
    }


    @Override
    public void deactivateLicense() throws LicenseDeactivationException {
        logger.debug("[AntivirusLicenseActivationManager][deactivateLicense] start deactivation ");
        // Only the stored state changes; the engine is not called and the stored key is left in
        // place.
        storage.setLicenseState(LicenseState.DEACTIVATED);
        logger.debug("[AntivirusLicenseActivationManager][deactivateLicense] end deactivation ");
    }

    @Override
    public void activateLicense(final String activationKey) throws LicenseActivationException {
        logger.debug("[AntivirusLicenseActivationManager][activateLicense] start activation");
        try {
            // Written before the engine call, so a stored PENDING_ACTIVATION shows an attempt that
            // never reached a result.
            storage.setLicenseState(LicenseState.PENDING_ACTIVATION);
            EngineLicenseManager.initLicense(context, activationKey);
            storage.setLicenseState(LicenseState.ACTIVE);
            // The key is saved only after the engine accepts it, so a failed attempt keeps
            // whatever key was stored before.
            storage.setLicenseKey(activationKey);
            logger.debug("[AntivirusLicenseActivationManager][activateLicense] ACTIVE ACTIVATION");
        } catch (EngineLicenseManager.WRLicenseManagerUnexpectedError e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_UNEXPECTED_ERROR);
            throw new LicenseActivationException(e);
        } catch (EngineLicenseManager.WRLicenseManagerInvalidKeycode e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY);
            throw new LicenseActivationException(e);
        } catch (EngineLicenseManager.WRLicenseManagerEngineLicenseExpired e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_EXPIRED);
            throw new LicenseActivationException(e);
        } catch (EngineLicenseManager.WRLicenseManagerLicenseCheckFailure e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE);
            throw new LicenseActivationException(e);
        } catch (RuntimeException e) {
            storage.setLicenseState(LicenseState.ACTIVATING_UNKNOWN_ERROR);
            throw new LicenseActivationException(e);
        }
        logger.debug("[AntivirusLicenseActivationManager][activateLicense] end of activation");
    }
}
