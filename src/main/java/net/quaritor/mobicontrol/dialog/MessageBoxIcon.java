/*
 * Message box icons, each pairing a numeric id with a drawable resource id. An icon can also be
 * looked up by its constant name.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum MessageBoxIcon {
    /**
     * The ids are 1, 3, 4 and 5, so code mapping ids back to icons must not assume consecutive
     * values.
     */
    INFORMATION(1, DrawableIds.icon_android_message_info),
    EXCLAMATION(3, DrawableIds.icon_android_message_exclamation),
    QUESTION(4, DrawableIds.icon_android_message_question),
    ERROR(5, DrawableIds.icon_android_message_error);

    private final int iconId;
    private final int resourceId;

    MessageBoxIcon(int iconId, int resourceId) {
        this.iconId = iconId;
        this.resourceId = resourceId;
    }

    @NotNull
    public static Optional<MessageBoxIcon> forName(@Nullable String name) {
        return EnumUtils.parseEnum(MessageBoxIcon.class, name);
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getId() {
        return iconId;
    }
}
