/*
 * Holds the action strings that name messages and broadcasts across the app, all as public static
 * final String fields. Being compile-time constants, their values are copied into every class that
 * uses them, so changing a value needs every user recompiled or sender and receiver will disagree.
 * Most values start with net.quaritor.mobicontrol. followed by a dotted area name; nothing in this
 * class checks that two values differ.
 */
package net.quaritor.mobicontrol;

@SuppressWarnings("PMD.CommentRequired")
public final class MessageActions {

    /**
     * Part of the admin. family with ADMIN_ENABLE_SILENT, ADMIN_ENABLED and ADMIN_DISABLED; each
     * is a separate exact string, so listening for one does not catch the others.
     */
    public static final String ADMIN_ENABLE_CANCELED = "net.quaritor.mobicontrol.admin.onEnableCanceled";

    /**
     * The value spells transfered with one r, unlike the constant's name, so code comparing
     * against a typed literal rather than this constant must use the value's spelling.
     */
    public static final String BLOCK_TRANSFERRED = "net.quaritor.mobicontrol.block_transfered";

    public static final String FILE_SAVER_EXCEPTION = "net.quaritor.mobicontrol.file_saver_exception";

    public static final String EAS_PROCESSOR = "net.quaritor.mobicontrol.eas.Processor";

    public static final String POP_IMAP_PROCESSOR = "net.quaritor.mobicontrol.email.popimap.Processor";

    public static final String EMAIL_ERROR_PROCESSOR = "net.quaritor.mobicontrol.email.error.Processor";

    public static final String INSTALLER_PROGRESS_START = "net.quaritor.mobicontrol.installer.progress_bar_start";

    public static final String INSTALLER_PROGRESS_STOP = "net.quaritor.mobicontrol.installer.progress_bar_stop";

    public static final String INSTALLER_CONNECTED = "net.quaritor.mobicontrol.INSTALLER_CONNECTED_TO_DS";

    public static final String CANCEL_ENROLLMENT = "net.quaritor.mobicontrol.cancel_ENROLLMENT";

    public static final String SERVICE_NO_NETWORK = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";

    public static final String AUTH_DIALOG_COMPLETED = "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED";

    public static final String AGENT_UPGRADED = "net.quaritor.mobicontrol.AGENT_UPGRADED";

    public static final String AGENT_UPGRADE = "net.quaritor.mobicontrol.AGENT_UPGRADE";

    public static final String FILE_SYNC = "net.quaritor.mobicontrol.FILE_SYNC";

    /**
     * Sits under messagebus., not under the policy.messagebus.pending. prefix used by the pending
     * policy and malware values below, so a match on that prefix leaves it out.
     */
    public static final String PENDING_ACTION = "net.quaritor.mobicontrol.messagebus.PENDING_ACTION";

    /**
     * Password, encryption, EAS, email, device admin, TC and DS auth policies each get their own
     * pending action under policy.messagebus.pending., and the two malware actions after them use
     * the same prefix.
     */
    public static final String PENDING_PASSWORD_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD";

    public static final String PENDING_ENCRYPTION_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION";

    public static final String PENDING_EAS_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS";

    public static final String PENDING_EMAIL_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL";

    public static final String PENDING_DEVICE_ADMIN_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.DEVICEADMIN";

    public static final String PENDING_TC_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.TC";

    public static final String PENDING_DS_AUTH_POLICY = "net.quaritor.mobicontrol.policy.messagebus.pending.DS_AUTH";

    public static final String PENDING_MALWARE_QUARANTINE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_QUARANTINE";

    public static final String PENDING_MALWARE_RESTORE = "net.quaritor.mobicontrol.policy.messagebus.pending.MALWARE_RESTORE";

    /**
     * Despite PENDING in its name, the value sits under lockdown., outside the
     * policy.messagebus.pending. prefix.
     */
    public static final String GENERIC_LOCKDOWN_PENDING = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION";

    /**
     * The COMMMGR_* values share no single prefix: FAILED and MISMATCHED sit under comm., OK sits
     * directly under net.quaritor.mobicontrol., and CONFIG_DEVICE_READY under comm.MCCommMgr.
     */
    public static final String COMMMGR_ENROLLMENT_FAILED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED";

    /**
     * MEDIA_UNMOUNTED, MEDIA_SCAN_COMPLETED and WIFI_STATE_CHANGED use the BroadcastReceiver.
     * segment shared by the broadcast receiver actions further down.
     */
    public static final String MEDIA_UNMOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED";

    public static final String MEDIA_SCAN_COMPLETED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED";

    public static final String DEBUG_REPORT_SEND = "net.quaritor.mobicontrol.send.debug.report";

    public static final String WIFI_STATE_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION";

    /**
     * This value uses the net.quaritor.ssl prefix instead of net.quaritor.mobicontrol.
     */
    public static final String USER_AUTH_MODE = "net.quaritor.ssl.USER_AUTH_MODE";

    public static final String APP_CATALOG_DOWNLOAD = "net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD";

    public static final String RESET_PASSWORD = "net.quaritor.mobicontrol.auth.RESET_PASSWORD";

    /**
     * There are three different package-installed values: this one ends in .mdm,
     * PACKAGE_INSTALLED_RECEIVER sits under BroadcastReceiver., and PACKAGE_INSTALLED has neither.
     * The uninstalled values split the same way, except for the receiver one noted at
     * BROADCAST_PACKAGE_UNINSTALLED.
     */
    public static final String PACKAGE_INSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm";

    public static final String PACKAGE_UNINSTALLED_MDM = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED.mdm";
    public static final String MIGRATION_IMPORT = "net.quaritor.mobicontrol.migration.IMPORT";

    public static final String MIGRATION_COMPLETE = "net.quaritor.mobicontrol.migration.COMPLETE";

    /**
     * Lives under policy.messagebus.refresh., not pending., so a match on the pending-policy
     * prefix does not include it.
     */
    public static final String REFRESH_PENDING_LIST = "net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list";

    public static final String DEVICE_ADMIN_PASSWORD_SET = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET";

    public static final String INSTALL_CERTIFICATE = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE";

    /**
     * The credential actions share the cert. segment with INSTALL_CERTIFICATE; the next value ends
     * in the mixed-case segment GetCredentialStoragePassword, and an exact match must keep that
     * case.
     */
    public static final String CREDENTIAL_PASSWORD_SET = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET";
    public static final String CREDENTIAL_STORAGE_PASSWORD_GET = "net.quaritor.mobicontrol.cert.GetCredentialStoragePassword";
    public static final String UNREAD_NUMBER_CHANGED = "net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED";

    public static final String EAS_COMPLETE = "net.quaritor.mobicontrol.eas.COMPLETE";

    public static final String UNKNOWN_MARKET_SELECTED = "net.quaritor.mobicontrol.unknown.market.selected";

    public static final String UNKNOWN_MARKET_UNREGISTER = "net.quaritor.mobicontrol.unregister.unknown.market";

    public static final String ADMIN_ENABLE_SILENT = "net.quaritor.mobicontrol.admin.ENABLE_SILENT";

    /**
     * The value lacks the dot between "soti" and "mobicontrol", so it does not share the
     * net.quaritor.mobicontrol prefix. Code matching by that prefix will not see it.
     */
    public static final String UI_RESTART = "net.sotimobicontrol.ui.RESTART";

    /**
     * Message to update the custom attribute value.
     */
    public static final String CUSTOM_ATTRIBUTE_UPDATE = "net.quaritor.mobicontrol.customattr.UPDATE";
    /**
     * Action indicating that license can be applied to Samsung EnterpriseDeviceManager
     */
    public static final String SAMSUNG_LICENSE_READY = "net.quaritor.mobicontrol.samsung.license.READY";
    /**
     * The KLMS license actions are strings separate from the plain Samsung ones: READY and APPLY
     * each exist once under samsung.license. and once under samsung.klms.license.
     */
    public static final String SAMSUNG_KLMS_LICENSE_READY = "net.quaritor.mobicontrol.samsung.klms.license.READY";
    public static final String SAMSUNG_LICENSE_APPLY = "net.quaritor.mobicontrol.samsung.license.APPLY";
    public static final String SAMSUNG_KLMS_LICENSE_APPLY = "net.quaritor.mobicontrol.samsung.klms.license.APPLY";

    /**
     * Sent internally when Samsung email policy is configured.
     */
    public static final String SAMSUNG_EMAIL_CONFIGURED = "net.quaritor.mobicontrol.samsung.email.CONFIGURED";

    /**
     * Its last segment, password-policy-applied, uses hyphens where most values use dots or
     * underscores.
     */
    public static final String PASSWORD_POLICY_APPLIED = "net.quaritor.mobicontrol.password-policy-applied";
    public static final String ADD_LOG_EVENT = "net.quaritor.mobicontrol.ADD_LOG_EVENT";

    // broadcast receiver actions
    public static final String BOOT_COMPLETE = "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE";
    public static final String NETWORK_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED";
    public static final String NETWORK_RSSI_CHANGED = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED";
    public static final String PACKAGE_INSTALLED_RECEIVER = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED";
    /**
     * Unlike the other broadcast receiver actions, this value begins with Messages.Destinations.
     * rather than net.quaritor.mobicontrol.BroadcastReceiver., so a match on that prefix does not
     * include it.
     */
    public static final String BROADCAST_PACKAGE_UNINSTALLED = "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED";
    public static final String USER_PRESENT = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT";
    public static final String MEDIA_MOUNTED = "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED";

    public static final String COMMMGR_ENROLLMENT_MISMATCHED = "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED";
    public static final String COMMMGR_ENROLLMENT_OK = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK";
    public static final String COMMMGR_CONFIG_DEVICE_READY = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY";

    /**
     * General error message received event.
     */
    public static final String ERROR_MESSAGE_RECEIVED = "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED";
    public static final String PACKAGE_INSTALLED = "net.quaritor.mobicontrol.PACKAGE_INSTALLED";
    public static final String PACKAGE_UNINSTALLED = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED";
    public static final String BLOCK_UNINSTALL = "net.quaritor.mobicontrol.BLOCK_UNINSTALL";

    public static final String SERVICE_STARTUP = "net.quaritor.mobicontrol.service.startup";
    public static final String SERVICE_CONTROL = "net.quaritor.mobicontrol.service.Control";
    public static final String AUTH_DIALOG = "net.quaritor.mobicontrol.auth.dialog";

    /**
     * Six lifecycle values: a pre, main and post phase for each of startup and shutdown. The
     * strings by themselves impose no order among the phases.
     */
    public static final String LIFECYCLE_PRE_STARTUP = "net.quaritor.mobicontrol.lifecycle.pre_startup";
    public static final String LIFECYCLE_STARTUP = "net.quaritor.mobicontrol.lifecycle.startup";
    public static final String LIFECYCLE_POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";
    public static final String LIFECYCLE_PRE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.pre_shutdown";
    public static final String LIFECYCLE_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.shutdown";
    public static final String LIFECYCLE_POST_SHUTDOWN = "net.quaritor.mobicontrol.lifecycle.post_shutdown";

    /**
     * The dsNotification. segment groups the event log, alert and malware notifications.
     */
    public static final String DS_EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";
    public static final String DS_ALERT = "net.quaritor.mobicontrol.dsNotification.alert";
    public static final String DS_MALWARE = "net.quaritor.mobicontrol.dsNotification.malware";

    public static final String WIFI_SETTINGS_CHANGED = "net.quaritor.mobicontrol.wifi.settings_changed";

    public static final String FEATURE = "net.quaritor.mobicontrol.feature";

    public static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";

    public static final String TOUCHDOWN_READ = "net.quaritor.mobicontrol.touchdown.read";

    public static final String ADMIN_ENABLED = "net.quaritor.mobicontrol.admin.onEnabled";
    public static final String ADMIN_DISABLED = "net.quaritor.mobicontrol.admin.onDisabled";

}
