package net.quaritor.mobicontrol.appcontrol.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Setting;

/**
 * The Class ActivityManagerAdapter.
 */
@Setting(name = "android.permission.CLEAR_APP_USER_DATA", type = ActivityManager.class)
public class ActivityManagerAdapter {

    private final ActivityManager activityManager;

    /**
     * Instantiates a new activity manager adapter.
     * 
     * @param context
     *            the context
     */
    @Inject
    public ActivityManagerAdapter(final Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Wipe application data.
     * 
     * @param packageName
     *            the package name
     * @return true, if successful
     * @throws SecurityException
     *             the security exception
     * @throws NoSuchMethodException
     *             the no such method exception
     * @throws IllegalArgumentException
     *             the illegal argument exception
     * @throws IllegalAccessException
     *             the illegal access exception
     * @throws InvocationTargetException
     *             the invocation target exception
     */
    public boolean wipeApplicationData(final String packageName) throws SecurityException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        PackageDataObserver observer = new PackageDataObserver();
        // clearApplicationUserData is looked up by reflection with a String and an
        // IPackageDataObserver argument; if the platform lacks that signature,
        // NoSuchMethodException propagates to the caller.
        Method method = ActivityManager.class.getMethod(
                "clearApplicationUserData",
                new Class[] { String.class, IPackageDataObserver.class });
        // Returns only whether the request was accepted. The observer is not waited on, so
        // completion is not known when this returns.
        return (Boolean) method.invoke(activityManager, new Object[] { packageName, observer });
	}

	/**
	 * Returns True if the applications presents in running applications list,
	 * else false.
	 * 
	 * @param applicationName
	 *            String
	 * @return boolean
	 */
	public boolean getApplicationIsRunning(final String applicationName) throws RemoteException, InterruptedException {
		// The list may be null on some platform versions; this loop assumes it is not.
		List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
		boolean isApplicationRunning = false;
		// Matches the exact process name, which is compared against the given application name.
		for (ActivityManager.RunningAppProcessInfo app : appProcessList) {
			if (app.processName.equals(applicationName)) {
				isApplicationRunning = true;
				break;
			}
		}
		return isApplicationRunning;
	}
}
