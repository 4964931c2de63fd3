/*
 * Supplies an application manager each time one is requested.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.signature.DeviceDetector;

/**
 * Chooses the ApplicationManager implementation for Samsung devices
 */
public class SamsungApplicationManagerProvider implements Provider<ApplicationManager> {

  private final Injector injector;
  private final DeviceDetector detector;

  @Inject
  public SamsungApplicationManagerProvider(Injector injector, DeviceDetector detector) {
    this.injector = injector;
    this.detector = detector;
  }

  @Override
  public ApplicationManager get() {
      // A matching system signature yields MdmV1ApplicationManager, and anything else yields
      // GenericApplicationManager. The check runs on every get(), and each instance's scope comes
      // from its own class's binding.
      return detector.matchesSystemSignature() ?
              injector.getInstance(MdmV1ApplicationManager.class) :
              injector.getInstance(GenericApplicationManager.class);
  }
}
