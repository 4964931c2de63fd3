package net.quaritor.mobicontrol.featurecontrol;

import android.content.pm.ApplicationInfo;
import net.quaritor.mobicontrol.Launcher;

/** The manifest's Application on a device with the vendor enterprise SDK stand-in (MDM 4.0.1). */
public class SamsungApp extends Launcher.HostApplication {
    @Override
    public void onCreate() {
        System.setProperty("stubs.device", "samsung");
        getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        super.onCreate();
    }

    /** Tests call this after each run, so later tests in the JVM see a plain device. */
    public static void clear() {
        System.clearProperty("stubs.device");
    }
}
