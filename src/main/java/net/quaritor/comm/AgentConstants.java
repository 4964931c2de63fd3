/*
 * Gathers string keys, section names, numeric codes and ready-built SettingsKey values shared
 * across the agent, with no behaviour of its own. Each SettingsKey field pairs a section-name
 * constant, or a literal section, with a key constant through SettingsKey.forNameAndKey. Code that
 * uses a SettingsKey and code that uses the raw strings therefore reach the same section and key.
 * The class is final with a private constructor, so it is only read through its static fields.
 */
package net.quaritor.comm;

import net.quaritor.mobicontrol.settings.SettingsKey;

@SuppressWarnings("checkstyle:finalclass")
public final class AgentConstants
{
	/**
	 * Each String field here that is set from a literal is a compile-time constant, so Java copies
	 * its value into every class that reads it. After changing one, recompile all users, or they
	 * keep the old text.
	 */
	public static final String AD_AUTH_TIMEOUT_KEY = "ADAuthenticationTimeOut";

	/**
	 * These are bare ints with no unit attached here; each pair is ordered, with short below long
	 * and low below high.
	 */
	public static final int TIMEOUT_SHORT = 600;
	public static final int TIMEOUT_LONG = 800;
	public static final int PERCENT_LOW = 85;
	public static final int PERCENT_HIGH = 95;

	public static final String AGENT_NAME_KEY = "AgentName";
	public static final String ENROLLMENT_ID_KEY = "EnrollmentID";
	public static final String DEPLOY_SERVER_1_KEY = "DeploySvr1";

	public static final String DEVICE_NAME_KEY = "DeviceName";
	public static final String ENROLLED_USER_EMAIL_KEY = "EnrolledUserEmail";
	public static final String ENROLLED_USER_DOMAIN_KEY = "EnrolledUserDomain";
	public static final String ENROLLED_USER_UPN_KEY = "EnrolledUserUpn";
	public static final String ENROLLED_USER_NAME_KEY = "EnrolledUserName";
	public static final String PROGRAMS_KEY = "Programs";
	public static final String CATALOG_URL_KEY = "CatalogURL";
	public static final String PROGRAM_KEY = "program";
	public static final String SORT_FLAG_KEY = "SortFlag";
	public static final String FILTER_FLAG_KEY = "FilterFlag";
	public static final String LABELS_KEY = "Labels";
	public static final String ACTIVE_FILTERS_KEY = "ActiveFilters";
	public static final String DEV_LOCATION_KEY = "DevLocation";

	public static final String AUTH_TYPE_KEY = "AuthType";

	public static final String SUPPORT_FTP_HOST = "supportftp.example";
	public static final int BUFFER_SIZE = 8192;
	public static final String NEWLINE = "\n";
	public static final String DEVICE_ADMIN_SUFFIX = ".DEVICE_ADMIN";
	public static final String CONFIG_CHANGES_ACTION = "net.quaritor.mobicontrol.CONFIGURATION_CHANGES";

	public static final String STARTED_FROM_KEY = "startedFrom";
	public static final String STARTED_FROM_INSTALLER_KEY = "startedFromInstaller";

	/**
	 * Start modes and result codes each use distinct values starting at 1, so a zero value matches
	 * none of them.
	 */
	public static final int START_MODE_NORMAL = 1;
	public static final int START_MODE_UPGRADE = 2;

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_RETRY = 2;
	public static final int RESULT_FAILED = 3;

	public static final String ORIGINATING_PACKAGE_KEY = "originatingAgentPackage";
	public static final String AGENT_UPGRADED_KEY = "agentUpgraded";
	public static final int UPGRADE_FLAG = 1;

	public static final String SEQUENCE_KEY = "SEQ";
	public static final String XID_KEY = "XID";
	public static final String INTERNAL_MODE_KEY = "InternalMode";
	public static final String PDB_PACKAGE_KEY = "PdbPkg";

	public static final String START_SERVICE_ACTION_SUFFIX = ".START_SERVICE";

	public static final String MRX_TEMP_SUFFIX = ".mrx.tmp";
	public static final String MTX_TEMP_SUFFIX = ".mtx.tmp";

	public static final String USER_TRUSTED_KEY = "userTrusted";
	public static final String TLS_MODE_KEY = "TLSMode";
	public static final String PARAMS_KEY = "params";

	public static final int MAX_RETRIES = 6;

	/**
	 * State values run 0, 1, 2; unlike the start modes and result codes they begin at 0, so a
	 * default-initialized int field already equals STATE_IDLE.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;

	/**
	 * Declared long so that byte arithmetic using it is done in long. For example, 3000 * KB_SIZE
	 * * KB_SIZE is 3,145,728,000, which is above int's maximum of 2,147,483,647 but fits in a
	 * long.
	 */
	public static final long KB_SIZE = 1024;
	public static final String ANDROID_PATH = "/Android";

	/**
	 * Section names; the SettingsKey fields below pair these with keys via
	 * SettingsKey.forNameAndKey.
	 */
	public static final String INFO_SECTION = "Info";
	public static final String CONNECTION_SECTION = "Connection";
	public static final String DEVICE_SECTION = "Device";
	public static final String PRIVATE_SECTION = "_private";
	public static final String COMM_SECTION = "Comm";
	public static final String AUTH_SECTION = "Auth";
	public static final String SCHEDULES_SECTION = "Schedules";
	public static final String CONN_BACKUP_SECTION = "ConnBak";
	public static final String GCM_SECTION = "GCM";

	public static final String RC_ORIENTATION_FIX_KEY = "RcOrientationFix";
	public static final String CHANGE_LOCKDOWN_ORIENTATION_ACTION = "change.lockdown.orientation";
	public static final String KIOSK_SECTION = "kiosk";
	public static final String ORIENTATION_KEY = "orientation";
	public static final String ORIENTATION_UNSPECIFIED = "unspecified";
	public static final String ORIENTATION_PORTRAIT = "portrait";
	public static final String ORIENTATION_LANDSCAPE = "landscape";

	public static final String SCHEDULE_SECTION_SHORT = "Schd";

	/**
	 * The text before the dot equals COMM_SECTION's value, unlike the plain keys around it.
	 */
	public static final String COMM_CONN_MODE_KEY = "Comm.ConnMode";
	public static final String DEVICE_ID_KEY = "DeviceID";
	/**
	 * DEVICE_NAME_ALT_KEY and DEV_LOCATION_ALT_KEY hold the same strings as DEVICE_NAME_KEY and
	 * DEV_LOCATION_KEY, so they compare equal to them.
	 */
	public static final String DEVICE_NAME_ALT_KEY = "DeviceName";
	public static final String DEVICE_CLASS_KEY = "DeviceClass";
	public static final String DEV_LOCATION_ALT_KEY = "DevLocation";
	public static final String TLS_KEY = "TLS";
	public static final String SITE_NAME_KEY = "SiteName";

	/**
	 * These SettingsKey values are created once during class initialization. The strings they use
	 * are compile-time constants, so the order of the fields does not affect them.
	 */
	public static final SettingsKey TOPMOST_SETTING = SettingsKey.forNameAndKey(PRIVATE_SECTION, "topmost");

	public static final SettingsKey DEVICE_CLASS_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, DEVICE_CLASS_KEY);
	public static final SettingsKey DEV_LOCATION_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, DEV_LOCATION_KEY);
	public static final SettingsKey TLS_SETTING = SettingsKey.forNameAndKey(COMM_SECTION, TLS_KEY);

	public static final SettingsKey ENROLLMENT_ID_SETTING = SettingsKey.forNameAndKey(INFO_SECTION, ENROLLMENT_ID_KEY);
	public static final SettingsKey DEPLOY_SERVER_1_SETTING = SettingsKey.forNameAndKey(CONNECTION_SECTION, DEPLOY_SERVER_1_KEY);
	/**
	 * Server 2's key is a literal here, whereas server 1 uses the named DEPLOY_SERVER_1_KEY.
	 */
	public static final SettingsKey DEPLOY_SERVER_2_SETTING = SettingsKey.forNameAndKey(CONNECTION_SECTION, "DeploySvr2");
	public static final SettingsKey SITE_NAME_SETTING = SettingsKey.forNameAndKey(INFO_SECTION, SITE_NAME_KEY);

	public static final SettingsKey UUID_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, "UUID");
	public static final SettingsKey AGENT_NAME_SETTING = SettingsKey.forNameAndKey(INFO_SECTION, AGENT_NAME_KEY);

	public static final SettingsKey DEVICE_ID_SETTING = SettingsKey.forNameAndKey(PRIVATE_SECTION, DEVICE_ID_KEY);
	public static final SettingsKey DEVICE_NAME_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, DEVICE_NAME_KEY);
	/**
	 * Built from the same section and key arguments as DEV_LOCATION_SETTING.
	 */
	public static final SettingsKey LOCATION_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, DEV_LOCATION_KEY);

	public static final SettingsKey GCM_REG_ID_SETTING = SettingsKey.forNameAndKey(GCM_SECTION, "RegId");

	public static final SettingsKey KIOSK_ORIENTATION_SETTING = SettingsKey.forNameAndKey(KIOSK_SECTION, ORIENTATION_KEY);

	public static final SettingsKey ROOT_CA_CERT_SETTING = SettingsKey.forNameAndKey(COMM_SECTION, "RootCA_Cert");

	public static final SettingsKey ENROLLED_USER_EMAIL_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, ENROLLED_USER_EMAIL_KEY);
	public static final SettingsKey ENROLLED_USER_DOMAIN_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, ENROLLED_USER_DOMAIN_KEY);
	public static final SettingsKey ENROLLED_USER_UPN_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, ENROLLED_USER_UPN_KEY);
	public static final SettingsKey ENROLLED_USER_NAME_SETTING = SettingsKey.forNameAndKey(DEVICE_SECTION, ENROLLED_USER_NAME_KEY);
	public static final SettingsKey USER_TRUSTED_SETTING = SettingsKey.forNameAndKey(COMM_SECTION, USER_TRUSTED_KEY);
	public static final SettingsKey TLS_MODE_SETTING = SettingsKey.forNameAndKey(COMM_SECTION, TLS_MODE_KEY);

	/**
	 * Both file-sync keys use the literal section "sync", which has no named constant above.
	 */
	public static final SettingsKey FILE_SYNC_SETTING = SettingsKey.forNameAndKey("sync", "fileSync");
	public static final SettingsKey FILE_SYNC_STATUS_SETTING = SettingsKey.forNameAndKey("sync", "fileSyncStatus");

	private AgentConstants()
	{
	}
}
