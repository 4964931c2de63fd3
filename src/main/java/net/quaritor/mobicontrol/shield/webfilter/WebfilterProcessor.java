/*
 * Admin policy that drives the web filter from stored settings. On apply, when the stored flag is
 * enabled, it requires that the SecureWeb browser package may be launched, activates the web
 * filter license if needed and hands the stored config to SecureWebManager; when the flag is
 * disabled it does nothing. On an agent wipe it uses the license, when one is available, to push
 * an empty config and then deactivate the license, and afterwards it clears the license and config
 * storage. License errors are rethrown as PolicyException.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.processing.AdminPolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for activating all WebFilter policies and features on the device,
 * based on the Admin configuration.
 */
@SubscriberMarker
public class WebfilterProcessor extends AdminPolicy {

    /**
     * Package name passed to ApplicationControlManager to check that the SecureWeb browser may be
     * launched.
     */
    private static final String SECUREWEB_BROWSER_PACKAGE = "com.obdator.secureweb";

    private final WebfilterConfigStorage webfilterConfigStorage;
    private final SecureWebManager webfilterManager;
    private final BaseLicenseActivationManager licenseActivatorManger;
    private final ApplicationControlManager applicationControlManager;
    private final Logger logger;

    @Inject
    public WebfilterProcessor(@NotNull final WebfilterConfigStorage webfilterConfigStorage,
                              @Webfilter @NotNull final BaseLicenseActivationManager licenseActivatorManger,
                              @NotNull final SecureWebManager webfilterManager,
                              @NotNull final AdminContext context, @NotNull final ApplicationControlManager applicationControlManager,
                              @NotNull final Pipeline pipeline, @NotNull final Logger logger) {
        super(context, pipeline);
        this.webfilterConfigStorage = webfilterConfigStorage;
        this.webfilterManager = webfilterManager;
        this.licenseActivatorManger = licenseActivatorManger;
        this.applicationControlManager = applicationControlManager;
        this.logger = logger;
    }

    /**
     * Wipes Web Filter configuration and license.
     */
    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        super.wipe();
    }

    @Override
    protected void doWipe() throws PolicyException {
        logger.debug("[WebfilterProcessor][doWipe] Start wiping");
        if (licenseActivatorManger.isLicenseAvailable()) {
            try {
                // Order matters here: the license is made active, then the empty config (disabled,
                // no lists, block page "") is pushed, and only after that is the license
                // deactivated.
                licenseActivatorManger.activateLicenseIfNeeded();

                webfilterManager.apply(WebfilterConfig.empty());

                licenseActivatorManger.deactivateLicense();
                logger.debug("[WebfilterProcessor][doWipe] Done wiping");
            } catch (LicenseActivationException e) {
                logger.error("[WebfilterProcessor][doWipe] License activation exception", e);
                // Either exception aborts the wipe before the storage cleanup below, so the
                // license and config settings stay stored.
                throw new PolicyException("WebFilter", e);
            } catch (LicenseDeactivationException e) {
                logger.error("[WebfilterProcessor][doWipe] License deactivation exception", e);
                throw new PolicyException("WebFilter", e);
            }
        } else {
            logger.debug("[WebfilterProcessor][doWipe] License is not present");
        }

        // Reached when no license is available or when the wipe steps succeeded; it removes the
        // stored license data and the whole Webfilter settings section.
        licenseActivatorManger.clean();
        webfilterConfigStorage.clean();
    }

    @Override
    protected void doApply() throws PolicyException {

        // A disabled flag skips all work and leaves any SecureWeb settings pushed earlier
        // untouched.
        final boolean enabled = webfilterConfigStorage.isEnabled();
        logger.debugFormat("[WebfilterProcessor][doApply] - enabled? %s", enabled);

        if (enabled) {
            try {
                // Checked before license activation, so a blocked browser stops the apply without
                // activating a license or pushing config.
                ensureSecureWebBrowserInstalled();

                licenseActivatorManger.activateLicenseIfNeeded();
                // The full config is read only after activation succeeds.
                final WebfilterConfig webfilterConfig = webfilterConfigStorage.get();
                webfilterManager.apply(webfilterConfig);
            } catch (final LicenseActivationException e) {
                throw new PolicyException("WebFilter", e);
            }
        }

    }

    @Override
    protected void doRollback() throws PolicyException {
        //do nothing
    }

    /**
     * Checks that the SecureWeb browser may be launched.
     */
    private void ensureSecureWebBrowserInstalled() throws PolicyException {
        if (!applicationControlManager.isApplicationLaunchEnabled(SECUREWEB_BROWSER_PACKAGE)) {
            // Thrown with a null cause; the cast picks the constructor overload that takes a
            // Throwable.
            throw new PolicyException("WebFilter", (Throwable) null);
        }
    }

}
