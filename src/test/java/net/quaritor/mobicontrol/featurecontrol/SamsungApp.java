package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.Launcher;

/** The manifest's Application on a Samsung device, served by the vendor enterprise SDK stand-in (MDM 4.0.1). */
public class SamsungApp extends Launcher.HostApplication {
    @Override
    public void onCreate() {
        // The property must be set before super.onCreate, so start-up already sees the Samsung
        // device.
        System.setProperty("launcher.device", "samsung");
        super.onCreate();
    }

    /** Tests call this after each run, so later tests in the JVM see a plain device. */
    public static void clear() {
        System.clearProperty("launcher.device");
        // "stubs.device" is cleared too, though onCreate here does not set it.
        System.clearProperty("stubs.device");
    }
}
