/*
 * Computes and applies an app block list from a whitelist, and undoes it. applyWhitelist takes
 * every package that has a launcher activity and drops the launcher exceptions supplied by
 * applicationManager. It also drops the whitelist's package names after macro resolution, records
 * the remainder in whitelistSettingsStorage, then blocks each one through the subclass's
 * blockApplication. removeWhitelist reads that recorded list back, clears it and unblocks each
 * entry, while blockNewlyAddedNotWhitelistedApplications blocks and records a single package. The
 * storage is the shared state that lets unblocking find what earlier calls blocked.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.BinaryFunction;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

/**
 * Class responsible for managing whitelist specific logic.
 */
public abstract class BaseApplicationWhitelistManager {
    /**
     * Holds the record of blocked packages and the enabled flag that decides whether
     * applyWhitelist computes anything; read and written by applyWhitelist,
     * blockNewlyAddedNotWhitelistedApplications and removeWhitelist.
     */
    private final ApplicationWhitelistSettingsStorage whitelistSettingsStorage;
    private final Logger logger;
    /**
     * Used only to reach the PackageManager when listing launcher activities.
     */
    private final Context context;
    /**
     * Supplies the launcher packages that are never put on the block list.
     */
    private final ApplicationManager applicationManager;

    protected BaseApplicationWhitelistManager(final ApplicationWhitelistSettingsStorage whitelistSettingsStorage, final Logger logger, final Context context,
            final ApplicationManager applicationManager) {
        this.whitelistSettingsStorage = whitelistSettingsStorage;
        this.logger = logger;
        this.context = context;
        this.applicationManager = applicationManager;
    }

    /**
     * Per-package hook run by blockApplications and blockNewlyAddedNotWhitelistedApplications; a
     * thrown exception stops the remaining loop and propagates to the caller.
     */
    protected abstract void blockApplication(String packageName) throws ApplicationWhitelistManagerException;

    protected abstract void unblockApplication(String packageName) throws ApplicationWhitelistManagerException;

    public void applyWhitelist(@NotNull final ApplicationList applicationList)
            throws ApplicationWhitelistManagerException {
        final long startTime = System.currentTimeMillis();
        logger.debugFormat("[%s][applyWhitelist] - begin", this.getClass().getName());
        // Blocking happens only when the storage reports the whitelist as not enabled; otherwise
        // the call only logs begin and end.
        if (!whitelistSettingsStorage.isWhiteListEnabled()) {
            final Collection<String> blockedApps = getPackagesToBlacklist(applicationList);
            // The full list is stored before any package is blocked, so if blockApplication throws
            // partway, storage still names packages not yet blocked, and a later removeWhitelist
            // will try to unblock those too.
            whitelistSettingsStorage.updateBlockedApps(blockedApps);

            blockApplications(blockedApps);
        }
        final long endTime = System.currentTimeMillis();
        logger.debugFormat("[%s][applyWhitelist] - end {duration=%s}", this.getClass().getName(), (endTime - startTime));
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Collection<String> blockApplications(Collection<String> packagesToBlacklist) throws ApplicationWhitelistManagerException {
        logger.debugFormat("[%s][blockApplications] - begin {size=%s}", this.getClass().getName(), packagesToBlacklist.size());
        // Each entry is one blockApplication duration in milliseconds, narrowed to int, used only
        // for the average logged below.
        final List<Integer> times = new ArrayList<Integer>();
        // A set, so a package listed twice in the input appears once in the returned collection
        // even though blockApplication ran for it twice.
        final Set<String> blocklistedPackages = new HashSet<String>();
        for (final String packageName : packagesToBlacklist) {
            final long applicationBlockStartTime = System.currentTimeMillis();
            blockApplication(packageName);
            times.add((int) (System.currentTimeMillis() - applicationBlockStartTime));
            blocklistedPackages.add(packageName);
        }
        // The guard keeps calculateAverageTime from dividing by zero when the input collection is
        // empty.
        if (!times.isEmpty()) {
            logger.debugFormat("[%s][blockApplications] Average time to block application: %s ms", this.getClass().getName(), calculateAverageTime(times));
        }
        logger.debugFormat("[%s][blockApplications] - end", this.getClass().getName());
        return blocklistedPackages;
    }

    protected void unblockApplications(Collection<String> packagesToBlacklist) throws ApplicationWhitelistManagerException {
        logger.debugFormat("[%s][unblockApplications] - begin {size=%s}", this.getClass().getName(), packagesToBlacklist.size());
        List<Integer> times = new ArrayList<Integer>();
        for (String packageName : packagesToBlacklist) {
            final long applicationUnblockStartTime = System.currentTimeMillis();
            unblockApplication(packageName);
            times.add((int) (System.currentTimeMillis() - applicationUnblockStartTime));
        }
        if (!times.isEmpty()) {
            logger.debugFormat("[%s][unblockApplications] Average time to unblock application: %s ms", this.getClass().getName(), calculateAverageTime(times));
        }
        logger.debugFormat("[%s][unblockApplications] - end", this.getClass().getName());
    }

    /**
     * Sums the durations with FluentList.reduce starting from 0 and divides by the count using
     * integer division, so durations of 3, 4 and 6 ms give 13 / 3 = 4 ms; callers must pass a
     * non-empty list.
     */
    private static int calculateAverageTime(final List<Integer> times) {
        int cumulative = FluentList.fromCollection(times).reduce(0, new BinaryFunction<Integer, Integer, Integer>() {
            @Override
            public Integer combine(Integer arg1, Integer arg2) {
                return arg1 + arg2;
            }
        });
        return cumulative / times.size();
    }

    public void blockNewlyAddedNotWhitelistedApplications(String packageName) throws ApplicationWhitelistManagerException {
        logger.debugFormat("[%s][blockNewlyAddedNotWhitelistedApplications] - begin - packageName: %s", this.getClass().getName(), packageName);
        // Blocks before recording; if blockApplication throws, the package is not added to
        // storage.
        blockApplication(packageName);
        whitelistSettingsStorage.addBlockedApp(packageName);
        logger.debugFormat("[%s][blockNewlyAddedNotWhitelistedApplications] - end", this.getClass().getName());
    }

    public void removeWhitelist() throws ApplicationWhitelistManagerException {
        logger.debugFormat("[%s][removeWhitelist] - begin", this.getClass().getName());
        // Reads the recorded list before clearing, because clearBlockedSection removes the only
        // record of which packages to unblock.
        final Collection<String> blockedApps = whitelistSettingsStorage.getBlockedApps();
        whitelistSettingsStorage.clearBlockedSection();
        // Storage is already cleared here, so if unblockApplication throws, the packages not yet
        // unblocked are no longer recorded.
        unblockApplications(blockedApps);
        logger.debugFormat("[%s][removeWhitelist] - end", this.getClass().getName());
    }

    /**
     * Packages of all launcher activities on the device, except the non-SOTI launchers.
     */
    @Legacy
    Collection<String> getApplicationsOnDevice() {
        // Queries launcher activities, so packages without a launcher entry are never candidates
        // for blocking.
        final List<ResolveInfo> applications = getAllApplications(context.getPackageManager());
        final Set<String> settingsExceptions = new HashSet<String>(applicationManager.getNonSotiLaunchers());

        // Maps each activity to its package name without removing repeats, so a package with two
        // launcher activities appears twice in the result.
        return FluentList.fromCollection(applications)
                .map(new ConvertResolveToPackages())
                .filter(new NotIncludedInto(settingsExceptions))
                .toUnmodifiableList();
    }


    private static List<ResolveInfo> getAllApplications(final PackageManager packageManager) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(launchIntent, 0);
    }

    private Collection<String> getPackagesToBlacklist(ApplicationList whitelist) {
        Collection<String> packagesOnDevice = getApplicationsOnDevice();
        // Each whitelist entry may expand to several package names through
        // ApplicationMacroResolver, and flatMap merges all expansions into one set used for
        // lookups.
        Set<String> whitelistedPackages = FluentList.fromCollection(whitelist.getPackageNames())
                .flatMap(resolvePackageNames())
                .toSet();
        // Keeps the device packages absent from the expanded whitelist, with the order and repeats
        // produced by getApplicationsOnDevice.
        return FluentList.fromCollection(packagesOnDevice)
                .filter(notIncludedInto(whitelistedPackages))
                .toUnmodifiableList();
    }

    private static Transformer<Boolean, String> notIncludedInto(Collection<String> list) {
        return new NotIncludedInto(list);
    }

    private static Transformer<Collection<String>, String> resolvePackageNames() {
        return new Transformer<Collection<String>, String>() {
            @Override
            public Collection<String> transform(String pkgName) {
                return ApplicationMacroResolver.resolvePackageName(pkgName);
            }
        };
    }

    /**
     * Maps a ResolveInfo to the package that owns its activity.
     */
    static final class ConvertResolveToPackages implements Transformer<String, ResolveInfo> {
        @Override
        public String transform(final ResolveInfo arg) {
            return arg.activityInfo.packageName;
        }
    }

    /**
     * Predicate for filter steps: transform returns true for names absent from filteredPackages
     * and false for names present in it; it keeps a reference to the collection it was given.
     */
    static final class NotIncludedInto implements Transformer<Boolean, String> {
        private final Collection<String> filteredPackages;

        NotIncludedInto(Collection<String> filteredPackages) {
            this.filteredPackages = filteredPackages;
        }

        @Override
        public Boolean transform(String arg) {
            return !filteredPackages.contains(arg);
        }
    }
}
