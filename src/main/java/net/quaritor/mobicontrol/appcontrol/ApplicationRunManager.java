/*
 * Declares stopping an application by package name, with a boolean result.
 */
package net.quaritor.mobicontrol.appcontrol;

public interface ApplicationRunManager {

    boolean stopApplication(String appPackageName);

}
