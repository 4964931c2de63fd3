/*
 * Enforces an application whitelist through ApplicationPolicy and also runs the base whitelist
 * logic. Applying it whitelists the admin's own package and every name each configured entry
 * resolves to. It then blacklists the ".*" pattern so that anything not whitelisted is blocked,
 * and only after that hands over to the base class. Removal lifts that blacklist pattern and
 * removes the whitelist entries owned by this admin, then runs the base removal. Per-app block and
 * unblock requests go to ApplicationControlManager as launch disable and enable, and failures are
 * only logged.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.AppControlInfo;
import android.app.enterprise.ApplicationPolicy;
import android.content.ComponentName;
import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

import org.jetbrains.annotations.NotNull;

public class Mdm21ApplicationWhitelistManager extends BaseApplicationWhitelistManager {
    private final ApplicationPolicy appPolicy;

    /**
     * Package-private and final; the anonymous predicate in getAgentWhitelistedInfo reads it to
     * match this admin's whitelist.
     */
    final ComponentName deviceAdmin;

    private final ApplicationControlManager applicationControlManager;

    /**
     * Pattern matching any package name, used as the blanket blacklist entry.
     */
    public static final String ALL_PACKAGES = ".*";

    @Inject
    public Mdm21ApplicationWhitelistManager(ApplicationWhitelistSettingsStorage settings, Logger logger, Context context, ApplicationManager applicationManager,
                                            @Admin ComponentName deviceAdmin, ApplicationPolicy appPolicy, ApplicationControlManager applicationControlManager) {
        super(settings, logger, context, applicationManager);
        this.deviceAdmin = deviceAdmin;
        this.appPolicy = appPolicy;
        this.applicationControlManager = applicationControlManager;
    }

    @Override
    public void applyWhitelist(@NotNull ApplicationList whitelist) throws ApplicationWhitelistManagerException {
        // Policy lists are set before the base class runs. whitelistPackages declares no checked
        // exception, so only the base class failure is wrapped here, and runtime errors pass
        // through unchanged.
        try {
            whitelistPackages(whitelist.getPackageNames());
            super.applyWhitelist(whitelist);
        } catch (ApplicationWhitelistManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to whitelist applications", e);
        }
    }

    @Override
    public void removeWhitelist() throws ApplicationWhitelistManagerException {
        // Mirrors applyWhitelist: the policy lists are cleared first, then the base class removal
        // runs.
        removeWhitelistedPackages();
        super.removeWhitelist();
    }

    @Override
    protected void blockApplication(String packageName) {
        getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][blockApplication] Blocking %s", packageName);

        try {
            // A failure is logged at debug level and swallowed, so one package that can't be
            // blocked doesn't stop the caller.
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][blockApplication] Error trying block %s, err=%s", packageName, e);
        }
    }

    @Override
    protected void unblockApplication(String packageName) {
        getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][unblockApplication] Unblocking %s", packageName);

        try {
            applicationControlManager.enableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][unblockApplication] Error trying unblock %s, err=%s", packageName, e);
        }
    }

    private void whitelistPackages(List<String> packageNames) {
        // The admin's own package is whitelisted first so it stays allowed once everything else is
        // blacklisted.
        appPolicy.addAppPackageNameToWhiteList(deviceAdmin.getPackageName());
        getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][whitelistPackages] Added package %s", deviceAdmin.getPackageName());

        for (final String packageName : packageNames) {
            // One configured entry may expand to several resolved names, or to none, each added
            // separately.
            for (String resolvedName : ApplicationMacroResolver.resolvePackageName(packageName)) {
                appPolicy.addAppPackageNameToWhiteList(resolvedName);
                getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][whitelistPackages] Added package %s", resolvedName);
            }
        }

        // block any non whitelisted app
        appPolicy.addAppPackageNameToBlackList(ALL_PACKAGES);
        getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][whitelistPackages] Added package %s to Blacklist", ALL_PACKAGES);
    }

    private void removeWhitelistedPackages() {
        appPolicy.removeAppPackageNameFromBlackList(ALL_PACKAGES);
        getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][removeWhitelistedPackages] Removed package %s from Blacklist", deviceAdmin.getPackageName());

        // Only the whitelist owned by this admin is cleared; whitelists held by other admins are
        // left in place.
        final Optional<AppControlInfo> agentWhitelistedInfo = getAgentWhitelistedInfo();
        if (agentWhitelistedInfo.isPresent()) {
            // Entries come from the first AppControlInfo whose admin package matches, so a second
            // matching record would be left untouched.
            for (final String whitelistEntry : agentWhitelistedInfo.get().entries) {
                appPolicy.removeAppPackageNameFromWhiteList(whitelistEntry);
                getLogger().debugFormat("[Mdm21ApplicationWhitelistManager][removeWhitelistedPackages] Removed package %s from Whitelist", whitelistEntry);
            }
        } else {
            getLogger().warning("[Mdm21ApplicationWhitelistManager][removeWhitelistedPackages] No Whitelisted package exists before!");
        }
    }

    private Optional<AppControlInfo> getAgentWhitelistedInfo() {

        final List<AppControlInfo> whitelistEntries = appPolicy.getAppPackageNamesAllWhiteLists();
        // A null or empty result is treated as absent, which removeWhitelistedPackages logs as a
        // warning.
        if ((whitelistEntries == null) || whitelistEntries.isEmpty()) {
            return Optional.absent();
        }

        return FluentList.fromCollection(whitelistEntries).findFirst(new Predicate2<AppControlInfo>() {
            @Override
            public Boolean test(AppControlInfo input) {
                return isAgentWhitelisted(input);
            }

            private Boolean isAgentWhitelisted(final AppControlInfo input) {
                // Null records are skipped, and the admin package is compared case-insensitively.
                return (input != null) && input.adminPackageName.equalsIgnoreCase(deviceAdmin.getPackageName());
            }
        });
    }
}
