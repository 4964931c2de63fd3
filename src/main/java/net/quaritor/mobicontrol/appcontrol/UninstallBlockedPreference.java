package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;

import org.jetbrains.annotations.NotNull;

/**
 * User setup blacklist of blocked applications for uninstall
 */

/* package */ class UninstallBlockedPreference extends BaseListedItemsPreference {
    /* package */ @Legacy static final String PREFERENCE_NAME = "MdmUninstallBlocks";

    @Inject
    /* package */ UninstallBlockedPreference(@NotNull final Context context) {
        // Uses a separate preference name from the permanent list, so user entries can be changed
        // without touching permanent blocks.
        super(context, PREFERENCE_NAME);
    }
}
