package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Both methods declare ActivityManagerException, so callers must handle it even when the
 * implementation in use never throws it.
 */
public interface ApplicationInfoManager {

    /**
     * Method to get information about all running applications.
     * @return List of applications that are running. If there are no such applications - empty list.
     * @throws net.quaritor.mobicontrol.appcontrol.ActivityManagerException when it is not possible to
     * get running applications.
     */
    List<RunningApplicationInfo> getRunningApplications() throws ActivityManagerException;

    /**
     * Method to get information about specified running application.
     * @param pkg Package name of the application, which details we'd like to know.
     * @return Details about specified application.
     */
    RunningApplicationDetails getRunningApplicationDetails(String pkg) throws ActivityManagerException;
}
