package com.obdator.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

class ExecutionShield {

    Context m_context = null;
    /**
     * This is static, so all instances share the last seen package. It is only reached through the
     * synchronized static accessors.
     */
    private static String m_currentPackage = null;
    private Thread m_task = null;
    private boolean m_isMonitorActive = false;

    ExecutionShield(Context context) {
        m_context = context;
    }

    /**
     * If the current package is not in our ignore list, scans for malware in the package.
     * If there is no package name provided, or if the provided package name is the same as the
     * former current package name, malware is not scanned for.
     * @param pkg - the package to check for malware.
     * @param context - the current Application context.
     * @return true if malware is found, false otherwise.
     */
    /* package */final boolean checkPackage(final String pkg, final Context context) {
        boolean found = false;
        // The comparison ignores case. A null package never counts as the same, and doMalwareCheck
        // returns false for null.
        boolean prevPackageIsSame =
                pkg != null && pkg.equalsIgnoreCase(getCurrentPackage());

        if (!prevPackageIsSame) {
            // Scans with m_context, not the context argument.
            found = doMalwareCheck(m_context, pkg);
        }
        // Stored after the check, so a package staying in front is scanned once, not on every
        // poll. It is scanned again only after another package, or null, has been seen.
        setCurrentPackage(pkg);
        return found;
    }

    /**
     * This function will scan the package if it is not in our ignore list.  It does
     * no other checking to determine whether or not the app is currently "in focus". 
     * It will only do the scan and then, if positive for malware, tell ActiveProtection
     * to notify the listeners.
     *
     * @param filepath package name of the app to scan
     * @param context context used for getting resources
     * @return true if malware was found, false otherwise
     */
    public static boolean doMalwareCheck(final Context context, final String filepath) {
        boolean found = false;
        // Nothing is scanned while no definitions are loaded, and this app's own package is never
        // scanned.
        if (filepath != null && !Definitions.defSetEmpty(context)) {

            if (!filepath.equals(context.getApplicationInfo().packageName)) {

                if (!TemporaryMalwareIgnoreList.isIgnored(context, filepath)) {
                    Logging.d("Execution shield scanning: " + filepath);
                    found = Scanner.scanPackage(context, filepath);
                    if (found) {
                        // Get the app label for the notification.
                        String appName;
                        try {
                            PackageManager pm = context.getPackageManager();
                            // The cast fails for a label that is not a String, such as styled
                            // text. The package name is then used as the label.
                            appName = (String) pm.getApplicationLabel(pm.getPackageInfo(filepath, 0).applicationInfo);
                        } catch (PackageManager.NameNotFoundException nnfe) {
                            appName = filepath;
                        } catch (ClassCastException cce) {
                            appName = filepath;
                        }
                        MalwareFoundItemApp foundMalwareApp = MalwareFoundAppList.getByPackageName(context, filepath);
                        // Listeners are told only if the scan recorded the package in
                        // MalwareFoundAppList.
                        if (foundMalwareApp != null) {
                            ActiveProtection.tellListenersAboutExecutionShieldDetection(context, filepath, appName, foundMalwareApp.getDefinitionID());
                        }
                    }
                } else {
                    Logging.d("Execution shield ignored: " + filepath);
                }
            }
        }
        return found;
    }

    /**
     * getActivePackage: returns the Active Application in the foreground using ActivityManager.
     *
     * @param context the context
     *
     * @return The Active Application package name, or null if it is this app
     */
    public static String getActivePackage(final Context context) {
        String activePackage = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        // With lockdown off, a null result means this app is in front, and it is passed on to
        // checkPackage.
        if (!taskList.isEmpty()) {
            activePackage = taskList.get(0).topActivity.getPackageName();
            if (activePackage.equals(context.getPackageName())) {
                activePackage = null;
            }
        }

        return activePackage;
    }

    private static synchronized String getCurrentPackage() {
        return ExecutionShield.m_currentPackage;
    }

    /**
     * @return if the monitor is active
     */
    public boolean isMonitorActive() {
        return m_isMonitorActive;
    }

    /**
     * Starts executing a thread that monitors the foreground app for changes
     * and does scans. It will stop repeating when it observes isMonitorActive
     * becoming false.
     */
    public synchronized void start() {
        if (m_task == null) {
            Runnable monitor = new Runnable() {
                @Override
                public void run() {
                    // The flag is checked once per loop, so after stop() the thread may still run
                    // for up to one sleep, up to 2000 ms.
                    while (isMonitorActive()) {
                        String currentPackage = null;
                        final int activePollMillis = 100;
                        final int idlePollMillis = 2000;
                        int pauseMillis;

                        // In lockdown, the loop polls every 100 ms and asks to reinstate lockdown
                        // whenever any app other than the phone app is in front.
                        if ( AppPreferencesEngine.getBooleanPreference(m_context, "ild") == true ) {
                            // lockdown
                            currentPackage = getActivePackage(m_context);
                            if ( (currentPackage != null) && (currentPackage.equalsIgnoreCase("com.android.phone") == false) ) {
                                LockdownWatcher.tellListenersAboutLockdownReinstate(m_context);
                            }
                            pauseMillis = activePollMillis;
                        } else {
                            if (AppPreferencesEngine.getBooleanPreference(m_context, "PREF_SHIELDS_EXECUTION") == true) {
                                if (currentPackage == null) {
                                    currentPackage = getActivePackage(m_context);
                                }
                                checkPackage(currentPackage, m_context);
                            }
                            pauseMillis = idlePollMillis;
                        }
                        try {
                            Thread.sleep(pauseMillis);
                        } catch (InterruptedException e) {
                            // swallow exception and run another iteration.
                        }
                    }
                }
            };
            // Set before the thread starts so the loop does not exit on its first check.
            m_isMonitorActive = true;
            m_task = new Thread(monitor);
            m_task.start();
        }
    }

    /**
     * Stops executing the thread started by start().
     */
    public synchronized void stop() {
        if (m_task != null) {
            m_isMonitorActive = false;
            // Does not wait for the thread. Clearing m_task lets a later start() create a new
            // thread.
            m_task = null;
        }
    }

    private static synchronized void setCurrentPackage(final String currentPackage) {
        m_currentPackage = currentPackage;
    }

}
