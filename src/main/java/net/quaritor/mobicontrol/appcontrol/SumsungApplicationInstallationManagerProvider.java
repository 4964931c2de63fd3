/*
 * Guice provider that picks the ApplicationInstallationManager when asked. If the device detector
 * reports a matching system signature, the injector builds the Samsung manager; otherwise it
 * builds the Plus one.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.signature.DeviceDetector;

public class SumsungApplicationInstallationManagerProvider implements Provider<ApplicationInstallationManager> {
    private final Injector injector;
    private final DeviceDetector detector;

    @Inject
    public SumsungApplicationInstallationManagerProvider(
            final Injector injector,
            final DeviceDetector detector
    ) {
        this.injector = injector;
        this.detector = detector;
    }

    @Override
    public ApplicationInstallationManager get() {
        return detector.matchesSystemSignature()
                ? injector.getInstance(SamsungApplicationInstallationManager.class)
                : injector.getInstance(PlusApplicationInstallationManager.class);
    }
}
