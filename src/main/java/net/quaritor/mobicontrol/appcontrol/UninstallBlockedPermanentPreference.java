/*
 * Preference store for the permanent list of packages blocked from uninstall, kept under the
 * MdmUninstallPermanentBlocks name. The list handling comes from BaseListedItemsPreference.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;

import org.jetbrains.annotations.NotNull;

/**
 * Permanent blacklist of blocked applications for uninstall.
 */
/* package */ class UninstallBlockedPermanentPreference extends BaseListedItemsPreference {
    /* package */ @Legacy static final String PREFERENCE_NAME = "MdmUninstallPermanentBlocks";

    @Inject
    /* package */ UninstallBlockedPermanentPreference(@NotNull final Context context) {
        super(context, PREFERENCE_NAME);
    }
}
