/*
 * Guice provider that picks the enrollment controller for the installer by signing. It returns the
 * MDM controller only for a build that is not release-signed but matches the system signature, and
 * the generic controller otherwise, built by the injector so that its dependencies are injected.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.signature.DeviceDetector;
import net.quaritor.mobicontrol.ui.enrollment.BaseEnrollmentActivityController;

public class InstallerActivityControllerProvider implements Provider<BaseEnrollmentActivityController> {
    private final Injector injector;
    private final DeviceDetector detector;

    @Inject
    public InstallerActivityControllerProvider(Injector injector, DeviceDetector detector) {
        this.injector = injector;
        this.detector = detector;
    }

    @Override
    public BaseEnrollmentActivityController get() {
        // A release-signed build always gets the generic controller, even when it matches the
        // system signature.
        if (!detector.isReleaseSignature() && detector.matchesSystemSignature()) {
            return injector.getInstance(MdmInstallerActivityController.class);
        } else {
            return injector.getInstance(GenericInstallerActivityController.class);
        }
    }
}
