/*
 * Stops an application by invoking a force-stop method, passed to the constructor, on the given
 * activity manager, with the package name as its only argument.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.quaritor.mobicontrol.logging.Logger;

public class PlusApplicationRunManager implements ApplicationRunManager {

    private final Method forceStopPackageMethod;
    private final ActivityManager activityManager;
    private final Logger logger;

    public PlusApplicationRunManager(Method forceStopPackageMethod, ActivityManager activityManager, Logger logger) {
        this.forceStopPackageMethod = forceStopPackageMethod;
        this.activityManager = activityManager;
        this.logger = logger;
    }

    @Override
    public boolean stopApplication(String packageName) {
        // The result starts as true, so success is reported whenever the reflective call returns
        // normally.
        boolean result = true;

        try {
            // An exception thrown inside the invoked method arrives wrapped in
            // InvocationTargetException. Both caught reflective failures are logged and give
            // false, while other exceptions from invoke are not caught here.
            forceStopPackageMethod.invoke(activityManager, packageName);
        } catch (IllegalAccessException e) {
            this.logger.error("Error killing package " + packageName, e);
            result = false;
        } catch (InvocationTargetException e) {
            this.logger.error("Error killing package " + packageName, e);
            result = false;
        }

        return result;

    }
}
