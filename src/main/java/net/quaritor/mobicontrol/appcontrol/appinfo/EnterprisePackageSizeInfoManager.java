/*
 * Reads a package's cache, code and data sizes by calling a PackageManager method through
 * reflection; that method reports its result asynchronously to an IPackageStatsObserver. The
 * observer puts the PackageStats into a one-slot queue, and doGetPackageInfo clears the queue,
 * makes the call, then waits up to 3000 ms for the result. The queue and the observer are shared
 * by every call on the instance.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

public class EnterprisePackageSizeInfoManager implements PackageSizeInfoManager {
    private final PackageManager packageManager;
    private final Method getPackageSizeInfoMethod;
    /**
     * Milliseconds to wait for the observer callback before returning null.
     */
    private final static int GET_PACKAGE_SIZE_INFO_TIMEOUT = 3000;

    /**
     * Capacity 1, so it holds at most one pending result at a time.
     */
    final LinkedBlockingQueue<PackageStats> exchanger = new LinkedBlockingQueue<PackageStats>(1);
    private final IPackageStatsObserver statsObserver;

    public EnterprisePackageSizeInfoManager(PackageManager packageManager, Method getPackageSizeInfoMethod){
        super();
        this.packageManager = packageManager;
        this.getPackageSizeInfoMethod = getPackageSizeInfoMethod;
        statsObserver = new StatsObserver();
    }

    private class StatsObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            try {
                if (!succeeded) stats = new PackageStats("<unknown>");
                exchanger.put(stats);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public ApplicationSizeInfo getPackageInfo(String packageName)
 throws ActivityManagerException {
        // Turns reflection and interruption failures into IllegalStateException. The interrupt
        // flag is restored first so that code further up the stack can still see it.
        try {
            return doGetPackageInfo(packageName);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ApplicationSizeInfo doGetPackageInfo(String pkg) throws IllegalAccessException, InvocationTargetException, InterruptedException
     {
        // Drops a result left over from an earlier call that timed out; without this, poll could
        // return another package's sizes.
        exchanger.clear();
        getPackageSizeInfoMethod.invoke(packageManager, pkg, statsObserver);
        // Returns null if no callback arrives within the timeout.
        PackageStats stats = exchanger.poll(GET_PACKAGE_SIZE_INFO_TIMEOUT, TimeUnit.MILLISECONDS);
        return (stats == null) ? null : new ApplicationSizeInfo(stats.cacheSize, stats.codeSize, stats.dataSize);
    }
}
