/*
 * Reads and writes the per-package application states that the LG MDM manager stores for the
 * device admin component. findStateByPackageName fetches the stored list and scans it for the
 * package. findOrCreateStateByPackageName builds on that and falls back to a fresh state.
 * saveApplicationState swaps the matching entry for the given state, writes the whole list back,
 * then re-reads it to confirm the enable flag. Every lookup asks the manager for the list again,
 * so nothing is cached between calls.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

/**
 * Not thread safe because saveApplicationState reads the whole stored list, edits it and writes it
 * back, so two overlapping saves can drop one update. There is one instance, and its callers hold
 * it while they change a state.
 */
@NotThreadSafe
@Singleton
class LgApplicationStateAdapter {
    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    LgApplicationStateAdapter(@NotNull LGMDMManager lgMdmManager,
                              @Admin @NotNull ComponentName deviceAdmin) {
        this.lgMdmManager = lgMdmManager;
        this.deviceAdmin = deviceAdmin;
    }

    @NotNull
    public Optional<LGMDMApplicationState> findStateByPackageName(final String packageName) {
        // Returns absent when no stored entry matches; if several entries share the name, the
        // first in stored order wins.
        return FluentList.fromCollection(lgMdmManager.getApplicationState(deviceAdmin))
                .findFirst(packageNameEq(packageName));
    }

    @NotNull
    public LGMDMApplicationState findOrCreateStateByPackageName(@NotNull final String packageName) {
        final Optional<LGMDMApplicationState> applicationState = findStateByPackageName(packageName);
        final LGMDMApplicationState application;
        if (applicationState.isPresent()) {
            application = applicationState.get();
        } else {
            // The new state is only built here, not stored, so a caller must pass it to
            // saveApplicationState for the device to keep it.
            application = new LGMDMApplicationState();
            application.setPackageName(packageName);
            application.setEnable(0);
            application.setAllowUninstallation(0);
            application.setAllowInstallation(0);
        }
        return application;
    }

    public void saveApplicationState(@NotNull LGMDMApplicationState appState) {
        // Keeping only entries with a different package name makes the save a replace, not a
        // duplicate add: stored [a, b] plus a new b gives [a] and then [a, b].
        final List<LGMDMApplicationState> list =
                FluentList.fromCollection(lgMdmManager.getApplicationState(deviceAdmin))
                        .filter(packageNameNotEq(appState)).toList();
        list.add(appState);
        lgMdmManager.setApplicationState(deviceAdmin, list);

        // re-read the stored state to verify the update was applied
        final Optional<LGMDMApplicationState> updatedState =
                findStateByPackageName(appState.getPackageName());

        // Only the enable flag is compared, so changes to the install or uninstall flags are not
        // verified; a missing entry also fails the check.
        Preconditions2.checkState(updatedState.isPresent() &&
                updatedState.get().getEnable() == appState.getEnable(), "Update validation failed!");
    }

    private static Predicate2<LGMDMApplicationState> packageNameEq(final String packageName) {
        return new Predicate2<LGMDMApplicationState>() {
            @Override
            public Boolean test(LGMDMApplicationState nextItem) {
                // Exact, case-sensitive match on the stored entry's package name.
                return nextItem.getPackageName().equals(packageName);
            }
        };
    }

    /**
     * Returns a Boolean-valued transformer because FluentList.filter takes one; it keeps items
     * whose package name differs from the state being saved.
     */
    private static Transformer<Boolean, LGMDMApplicationState> packageNameNotEq(final LGMDMApplicationState appState) {
        return new Transformer<Boolean, LGMDMApplicationState>() {
            @Override
            public Boolean transform(LGMDMApplicationState nextItem) {
                return !nextItem.getPackageName().equals(appState.getPackageName());
            }
        };
    }
}
