/*
 * Defines the fixed set of pending actions. Each entry carries a priority number, a blocking flag,
 * a PendingActionType, a restrictive flag and a buzz-on-refresh flag, all set once in the
 * constructor and then only read through getters. Lookup by name is handed to EnumUtils. The two
 * immediacy queries are answered by asking the entry's PendingActionType, not by stored booleans.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PendingAction2 {

    /**
     * Constructor arguments run priority, blocking, type, restrictive, buzz on refresh, while the
     * fields are declared with buzzOnRefresh before the type and restrictive flag, so check the
     * constructor before editing a row.
     */
    DS_AUTH(0, true, PendingActionType.DISPLAY_ITEM, true, true),
    TC_TYPE(3, true, PendingActionType.DISPLAY_ITEM, true, true),
    DEVICE_ADMIN(5, true, PendingActionType.DISPLAY_ITEM, true, true),
    /**
     * Priority values repeat (three entries use 7, seven use 25), so a priority never identifies a
     * single action.
     */
    ELM_ACTIVATE_LICENSE(7, true, PendingActionType.DISPLAY_PANEL, true, true),
    ELM_INVALID_LICENSE(7, false, PendingActionType.DISPLAY_PANEL, false, false),
    KLMS_ACTIVATE_LICENSE(7, true, PendingActionType.DISPLAY_PANEL, true, true),
    CREATE_CONTAINER(8, false, PendingActionType.DISPLAY_ITEM, false, false),
    PASSWORD_POLICY(11, true, PendingActionType.DISPLAY_PANEL, true, true),
    PASSWORD_EXPIRED(12, false, PendingActionType.DISPLAY_PANEL, true, true),
    PASSWORD_EXPIRING(13, false, PendingActionType.NOT_IMMEDIATE, false, true),
    ENCRYPTION(15, true, PendingActionType.DISPLAY_PANEL, true, true),
    GENERIC_LOCKDOWN(20, true, PendingActionType.DISPLAY_PANEL, true, true),
    CREDENTIAL_STORAGE_UNLOCK(22, true, PendingActionType.DISPLAY_ITEM, false, true),
    EMAIL(25, false, PendingActionType.NOT_IMMEDIATE, false, true),
    EAS(25, false, PendingActionType.NOT_IMMEDIATE, false, true),
    VPN(25, false, PendingActionType.NOT_IMMEDIATE, false, true),
    INSTALL_CERTIFICATE(25, false, PendingActionType.NOT_IMMEDIATE, false, true),
    MALWARE_QUARANTINE(25, false, PendingActionType.NOT_IMMEDIATE, false, true),
    APPLICATION_UNINSTALL(25, true, PendingActionType.DISPLAY_PANEL, true, true),
    MALWARE_RESTORE(25, false, PendingActionType.NOT_IMMEDIATE, false, true),

    /**
     * The lone semicolon closes the constant list so that fields and methods can follow.
     */
    ;

    private final int priority;
    private final boolean blockingFlag;
    private final boolean buzzOnRefresh;
    private final PendingActionType immediateFlag;
    private final boolean restrictiveFlag;

    PendingAction2(final int priority, final boolean blockingFlag, final PendingActionType immediateFlag, final boolean restrictiveFlag, final boolean buzzOnRefresh) {
        this.priority = priority;
        this.blockingFlag = blockingFlag;
        this.buzzOnRefresh = buzzOnRefresh;
        this.immediateFlag = immediateFlag;
        this.restrictiveFlag = restrictiveFlag;
    }

    /**
     * Delegates to EnumUtils.parseEnum with this enum's class; the annotation promises a non-null
     * Optional, so callers test presence rather than null.
     */
    @NotNull
    public static Optional<PendingAction2> forName(@Nullable String name) {
        return EnumUtils.parseEnum(PendingAction2.class, name);
    }

    public int getPriority() {
        return priority;
    }

    public boolean isBlocking() {
        return blockingFlag;
    }

    /**
     * Both immediacy queries forward to the stored PendingActionType, so their answers change only
     * if that type's methods change.
     */
    public boolean isImmediate() {
        return immediateFlag.isImmediate();
    }

    public boolean isImmediateItem() {
        return immediateFlag.shouldDisplayItem();
    }

    public boolean isRestrictive() {
        return restrictiveFlag;
    }

    public boolean isBuzzOnRefresh() {
        return buzzOnRefresh;
    }
}
