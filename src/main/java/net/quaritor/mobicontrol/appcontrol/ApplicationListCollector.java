/*
 * Declares a source of installed applications that reports failure through a checked exception.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

public interface ApplicationListCollector {

    List<ApplicationInfo> getInstalledApplications() throws ApplicationListCollectorException;
}
