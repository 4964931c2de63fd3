/*
 * Provides a flat table of named int values, held in public static fields that one static
 * initializer fills with literal numbers. Code elsewhere reads a field by name and gets that
 * number; nothing here maps a number back to a name, looks anything up or keeps other state. The
 * JVM runs the initializer once, when the class is first used, so readers outside it never see the
 * default zero. The fields are not final, so their values are not constant expressions: they are
 * read at run time instead of being copied into calling code at compile time, and they cannot
 * serve as case labels in a switch.
 */
package net.quaritor.mobicontrol.resources2;

/**
 * Final and made only of static members, so it works purely as a namespace: it cannot be
 * subclassed, and an instance would carry no state of its own. Java forbids two fields with the
 * same name, so each name below appears once. Callers receive the values, not the names, and
 * fields with similar names hold different numbers. From ActionsTitle onward the declarations run
 * in case-sensitive character order, capitalised names first. The fields declared before
 * ActionsTitle follow no such order, so a new field cannot be placed among them by name.
 */
public final class StringResourceIds {
    /**
     * Declared without an initializer, so it holds 0 until the static block assigns 2131230720,
     * the smallest value in the table; the largest, 2131231518, goes to
     * command_aborted_encrypted_sdcard. The block assigns the fields in exactly the order they are
     * declared here, one store per field, so the two lists can be read side by side when checking
     * a value.
     */
    public static int setupfile;
    /**
     * setupfile through main take the consecutive values 2131230720 to 2131230726 in declaration
     * order. searchHint continues that run at 2131230727 even though app_description is declared
     * between main and it.
     */
    public static int app_file_name_prefix;
    public static int empty;
    public static int app_name;
    public static int app_version;
    public static int app_vendor;
    public static int main;
    /**
     * app_description is declared among the first fields but receives 2131231041, far from its
     * neighbours main (2131230726) and searchHint (2131230727). Neighbouring declarations
     * therefore do not mean neighbouring values, and no field may be derived from another by
     * adding an offset.
     */
    public static int app_description;
    /**
     * searchHint (2131230727) is a separate field from search_hint (2131231073), cm_search_hint
     * (2131231115) and app_catalog_search_hint (2131231341). Each yields its own number, so
     * picking among them by spelling matters even though all of them compile as int.
     */
    public static int searchHint;
    public static int kb;
    public static int mb;
    public static int gb;
    /**
     * The ipe_ fields together fill 2131230999 to 2131231016 without a gap, but their declaration
     * order differs from their value order. For example, ipe_username_title is 2131230999,
     * ipe_username_outgoing_title is 2131231000 and ipe_email_title is 2131231001, although the
     * two password titles are declared between the username titles.
     */
    public static int ipe_username_title;
    public static int ipe_password_title;
    public static int ipe_password_outgoing_title;
    public static int ipe_username_outgoing_title;
    /**
     * ipe_cancel (2131231010) is one of several cancel fields with distinct values: cancel is
     * 2131230796, str_btn_cancel 2131230826, btn_eas_cancel 2131230982 and btn_cancel 2131231225.
     * Because all are plain ints, using one in place of another compiles without complaint but
     * yields a different number.
     */
    public static int ipe_cancel;
    public static int ipe_ok;
    public static int ipe_email_title;
    public static int ipe_pwd_title;
    /**
     * ipe_bad_username, ipe_bad_password and ipe_bad_email hold 2131231006, 2131231007 and
     * 2131231005. The similarly named eas_bad_username, eas_bad_password and eas_bad_email hold
     * 2131230965, 2131230966 and 2131230964, so each prefix keeps its own set of values.
     */
    public static int ipe_bad_username;
    public static int ipe_bad_password;
    public static int ipe_bad_email;
    /**
     * ipe_applying is 2131231004, while eas_applying_text, a separately declared field, is
     * 2131230963.
     */
    public static int ipe_applying;
    /**
     * ipe_config_confirmation, ipe_yes_cancel and ipe_no_cancel take the consecutive values
     * 2131231011 to 2131231013. The eas_dlg_confirmation, btn_do_cancel and btn_dont_cancel trio
     * likewise takes consecutive values, 2131230983 to 2131230985; the two trios share a pattern
     * but no numbers.
     */
    public static int ipe_config_confirmation;
    public static int ipe_yes_cancel;
    public static int ipe_no_cancel;
    public static int ipe_specify_info;
    /**
     * ipe_show_password is 2131231015; eas_show_password (2131230987) and
     * wifi_caption_show_password (2131231308) are distinct fields with their own values.
     */
    public static int ipe_show_password;
    public static int ipe_separate_outgoing_credentials;
    /**
     * These three fields hold 2131231018 to 2131231020. The group name, declared first here, takes
     * the highest of the three values, 2131231020. applying_device_control, declared much later,
     * takes 2131231017, directly below them.
     */
    public static int device_feature_control_group_name;
    public static int error_applying_device_policy;
    public static int error_applying_device_group_policy;
    /**
     * msg_current_activity through str_lockdown_warning_message take 2131231021 to 2131231026 in
     * declaration order. The run then continues with agent_debug_report (2131231027),
     * agent_debug_report_failed (2131231028) and failed_to_install_apk (2131231029), all of which
     * are declared elsewhere.
     */
    public static int msg_current_activity;
    public static int msg_invalid_package_name;
    public static int msg_invalid_activity_name;
    public static int str_package_not_found;
    public static int str_activity_not_found;
    public static int str_lockdown_warning_message;
    /**
     * device_control_wifi through device_control_unsupported span 2131231043 to 2131231052. The
     * three fields declared after device_control_wifi sit just below that span:
     * msg_device_in_admin_mode is 2131231039, msg_device_in_user_mode 2131231040 and
     * str_remove_admin 2131231042, while app_description fills 2131231041.
     */
    public static int device_control_wifi;
    public static int msg_device_in_admin_mode;
    public static int msg_device_in_user_mode;
    public static int str_remove_admin;
    public static int device_control_bluetooth;
    public static int device_control_camera;
    public static int device_control_microphone;
    public static int device_control_market;
    public static int device_control_roaming_data;
    public static int device_control_roaming_sync;
    public static int device_control_roaming_push;
    public static int device_control_error;
    public static int device_control_unsupported;
    /**
     * The email account fields are declared roughly in reverse order of value.
     * str_email_feature_not_supported is 2131231038, the three user-cancelled fields take
     * 2131231035 to 2131231037, and the create and modify fields take 2131231030 to 2131231034.
     */
    public static int str_email_feature_not_supported;
    public static int str_user_canceled_imap_account;
    public static int str_user_canceled_pop_account;
    public static int str_user_canceled_email_account;
    public static int str_cannot_create_imap_account;
    public static int str_cannot_create_pop_account;
    /**
     * Unlike its neighbours, cannot_create_email_account has no str_ prefix, so a search by that
     * prefix alone will not find it. Its value, 2131231032, sits between
     * str_cannot_create_pop_account (2131231031) and str_cannot_modify_imap_account (2131231033).
     */
    public static int cannot_create_email_account;
    public static int str_cannot_modify_imap_account;
    public static int str_cannot_modify_pop_account;
    /**
     * str_no_connection (2131230833) is not the same value as str_no_network_connection
     * (2131231056), cm_error_no_connection (2131231101), tc_no_connection (2131231147) or
     * installer_no_network_connection (2131231356). Each name is tied to its own number.
     */
    public static int str_no_connection;
    /**
     * str_vpn_password_title and str_vpn_password_message take 2131231054 and 2131231055, and
     * str_no_network_connection follows at 2131231056. Next comes str_eventlog_vpn_policy_failed
     * at 2131231057, though it is declared far below with the other str_eventlog_ fields.
     */
    public static int str_vpn_password_title;
    public static int str_vpn_password_message;
    public static int str_no_network_connection;
    /**
     * The three str_install_ fields take 2131231058 to 2131231060 in declaration order.
     */
    public static int str_install_generic_dialog_title;
    public static int str_install_generic_dialog_message;
    public static int str_install_error_not_supported_external;
    /**
     * carrier_not_found through str_phone_number take 2131231061 to 2131231064.
     * navigation_panel_title, declared much later, continues the run at 2131231065.
     */
    public static int carrier_not_found;
    public static int str_incoming_call_blocked;
    public static int str_outgoing_call_blocked;
    public static int str_phone_number;
    /**
     * The http_auth_ fields take 2131230976 to 2131230979 in declaration order, and eas_pwd_title
     * follows immediately at 2131230980.
     */
    public static int http_auth_title;
    public static int http_auth_name;
    public static int http_auth_password;
    public static int http_auth_signin;
    /**
     * eas_pwd_title, btn_eas_ok, btn_eas_cancel, eas_dlg_confirmation, btn_do_cancel,
     * btn_dont_cancel, text_eas_password, eas_show_password and btnSwitch together fill 2131230980
     * to 2131230988. Their declaration order is different: the two buttons declared last in this
     * group hold 2131230981 and 2131230982.
     */
    public static int eas_pwd_title;
    public static int eas_applying_text;
    public static int eas_bad_email;
    public static int eas_bad_username;
    public static int eas_bad_password;
    public static int eas_dlg_confirmation;
    public static int eas_show_password;
    public static int text_eas_password;
    public static int btn_do_cancel;
    public static int btn_dont_cancel;
    public static int btn_eas_ok;
    public static int btn_eas_cancel;
    /**
     * btnSwitch (2131230988) and btn_switch (2131231053) are two separate fields, so choosing
     * between them changes the number a caller receives.
     */
    public static int btnSwitch;
    /**
     * The ten error_ fields from error_no_certificate_eas to error_vpn_not_supported are declared
     * in value order, 2131230989 to 2131230998. The ipe_ run starts at the next value, 2131230999.
     */
    public static int error_no_certificate_eas;
    public static int error_creating_account;
    public static int error_updating_account;
    public static int error_user_cancelled_account;
    public static int error_vpn_config;
    public static int error_pop_config;
    public static int error_imap_config;
    public static int error_eas_config;
    public static int error_email_default_error;
    public static int error_vpn_not_supported;
    /**
     * str_no_support_info is 2131231377 and str_corporate_device_usage_policy is 2131231382. The
     * four values between them belong to str_support_details, str_telephone, str_email and
     * str_terms_and_conditions, in that order.
     */
    public static int str_no_support_info;
    public static int str_corporate_device_usage_policy;
    /**
     * str_device_admin_error (2131230932) sits between str_uninstall_agent (2131230931) and
     * str_error_adding_shortcut (2131230933), not next to any other device admin field.
     */
    public static int str_device_admin_error;
    /**
     * The str_cap_ values are not in declaration order: str_cap_installed is 2131231365,
     * str_cap_install 2131231366 and str_cap_installing 2131231367. The download fields follow at
     * 2131231369 to 2131231371.
     */
    public static int str_cap_install;
    public static int str_cap_installed;
    public static int str_cap_installing;
    public static int str_cap_downloading;
    public static int str_cap_downloaded;
    public static int str_cap_download_failed;
    /**
     * These three list titles run downward in value as they are declared: action_list_title is
     * 2131231425, filter_list_title 2131231424 and sort_list_title 2131231423.
     */
    public static int action_list_title;
    public static int filter_list_title;
    public static int sort_list_title;
    /**
     * unknown_market_app_name (2131231409) comes directly before unknownMarketLine1 (2131231410).
     * The unknownMarket fields run up to unknownMarketSettingsBtn at 2131231413, and
     * unknownMarketTimeOutMessage skips to 2131231415 because detecting_anther_agent_message holds
     * 2131231414.
     */
    public static int unknown_market_app_name;
    /**
     * user_interaction_is_not_supported is 2131231408, while email_app_not_found (2131231404) and
     * phone_app_not_found (2131231406) have error_script_execution_failed (2131231405) between
     * them.
     */
    public static int user_interaction_is_not_supported;
    public static int email_app_not_found;
    public static int phone_app_not_found;
    /**
     * The two out_of_contact fields hold 2131231420 and 2131231421, apart from the other
     * str_eventlog_action_ fields, which lie between 2131230881 and 2131230897.
     */
    public static int str_eventlog_action_out_of_contact_on;
    public static int str_eventlog_action_out_of_contact_off;
    /**
     * agent_debug_report_failed is 2131231028, one above agent_debug_report (2131231027), which is
     * declared in the sorted part below.
     */
    public static int agent_debug_report_failed;
    /**
     * app_catalog_settings_title (2131231068) follows app_catalog_title (2131231067) directly.
     * content_management_settings_title (2131231075) is nine above content_management_title
     * (2131231066).
     */
    public static int app_catalog_settings_title;
    public static int content_management_settings_title;
    /**
     * cm_file_not_found (2131231103) is declared here, away from the other cm_ fields below, and
     * it is distinct from str_error_file_not_found (2131230936).
     */
    public static int cm_file_not_found;
    /**
     * These early cmd_filter_ fields interleave in value with the ones declared in the sorted
     * part. cmd_filter_tc is 2131231500, cmd_filter_container_password 2131231510,
     * cmd_filter_lock_screen_string 2131231512, and cmd_filter_mdm_log through
     * cmd_filter_web_bookmark run from 2131231513 to 2131231516.
     */
    public static int cmd_filter_lock_screen_string;
    public static int cmd_filter_tc;
    /**
     * locale_change_failed (2131231517) and invalid_locale (2131231458) are unrelated in value
     * despite their names.
     */
    public static int locale_change_failed;
    /**
     * command_aborted_encrypted_sdcard holds 2131231518, the largest value in the table.
     * command_aborted_encrypted_storage is a different field at 2131231148.
     */
    public static int command_aborted_encrypted_sdcard;
    public static int cmd_filter_mdm_log;
    public static int cmd_filter_scan;
    public static int cmd_filter_timesync;
    public static int cmd_filter_web_bookmark;
    public static int cmd_filter_container_password;
    public static int ActionsTitle;
    public static int AgentSectionName;
    public static int AgentStatus;
    public static int Cellular;
    public static int CellularRoaming;
    public static int CellularValueUnreachable;
    public static int EnrollButtonText;
    public static int EnrollmentAdditionalInfoHintText;
    public static int EnrollmentConnectionFailed;
    public static int EnrollmentConnectionTimeout;
    public static int EnrollmentDeviceClass;
    public static int EnrollmentHintText;
    public static int EnrollmentMissingDeviceClass;
    public static int EnrollmentMissingSiteName;
    public static int EnrollmentProgressText;
    public static int EnrollmentSettingsHintText;
    public static int EnrollmentSiteName;
    public static int EnrollmentStatus;
    public static int EnrollmentText;
    public static int EnrollmentWrongInput;
    public static int Enterprise;
    public static int EventLog;
    public static int Free;
    public static int GooglePlay;
    public static int InstallFailed;
    public static int ManagementStatus;
    public static int MustBeAdmin;
    public static int Network;
    public static int Troubleshooting;
    public static int WiFiIsTurnedOff;
    public static int Wifi;
    public static int agent_debug_report;
    public static int antivirus_scan_completed_Found_malware;
    public static int app_catalog_configure_app_not_installed;
    public static int app_catalog_configure_button;
    public static int app_catalog_configure_button_launching;
    public static int app_catalog_configure_button_pleasewait;
    public static int app_catalog_configure_message;
    public static int app_catalog_configure_title;
    public static int app_catalog_open_item;
    public static int app_catalog_search_hint;
    public static int app_catalog_title;
    public static int applying_device_control;
    public static int auditlog_critical_threshold_hit;
    public static int auditlog_is_full;
    public static int auditlog_maximum_threshold_hit;
    public static int btn_admin_mode;
    public static int btn_cancel;
    public static int btn_enable_admin;
    public static int btn_switch;
    public static int bytes;
    public static int cancel;
    public static int certificate_failure_notification;
    public static int certificate_install_fail;
    public static int close;
    public static int cm_category;
    public static int cm_cellular_network;
    public static int cm_cellular_network_in_roaming;
    public static int cm_connection_type_should_be;
    public static int cm_date;
    public static int cm_date_not_set;
    public static int cm_delete_old_versions_done;
    public static int cm_description;
    public static int cm_dlg_cant_delete_latest_push_file;
    public static int cm_dlg_cant_delete_latest_push_version;
    public static int cm_dlg_cant_delete_latest_push_version_title;
    public static int cm_dlg_delete_old_versions;
    public static int cm_dlg_delete_old_versions_title;
    public static int cm_dlg_error;
    public static int cm_doc_details;
    public static int cm_download;
    public static int cm_download_method;
    public static int cm_download_method_on_demand;
    public static int cm_download_method_push;
    public static int cm_downloaded;
    public static int cm_downloaded_numbers;
    public static int cm_downloading;
    public static int cm_error_no_connection;
    public static int cm_expired;
    public static int cm_expiring;
    public static int cm_extension_has_no_association;
    public static int cm_failed_to_download;
    public static int cm_failed_to_download_file_deleted;
    public static int cm_file_deleted;
    public static int cm_file_info;
    public static int cm_filtered;
    public static int cm_location;
    public static int cm_modified;
    public static int cm_new;
    public static int cm_no_data;
    public static int cm_not_after;
    public static int cm_not_before;
    public static int cm_notes;
    public static int cm_open;
    public static int cm_queued;
    public static int cm_scheduled_for_download;
    public static int cm_search;
    public static int cm_search_hint;
    public static int cm_size;
    public static int cm_synchronizing;
    public static int cm_version;
    public static int cm_versions;
    public static int cm_wifi_network;
    public static int cmd_filter_antivirus_protection;
    public static int cmd_filter_apn;
    public static int cmd_filter_appcontrol;
    public static int cmd_filter_auditlog;
    public static int cmd_filter_auth;
    public static int cmd_filter_browser;
    public static int cmd_filter_call_restriction;
    public static int cmd_filter_callpolicy;
    public static int cmd_filter_definition;
    public static int cmd_filter_device_feature;
    public static int cmd_filter_eas;
    public static int cmd_filter_encryption;
    public static int cmd_filter_encryption_external;
    public static int cmd_filter_encryption_internal;
    public static int cmd_filter_exchange_email;
    public static int cmd_filter_firewall;
    public static int cmd_filter_geofence;
    public static int cmd_filter_imap_pop;
    public static int cmd_filter_knox_cert_policy;
    public static int cmd_filter_knox_cert_revocation;
    public static int cmd_filter_knox_integrity_service;
    public static int cmd_filter_knox_password;
    public static int cmd_filter_knox_sso;
    public static int cmd_filter_knox_vpn_link;
    public static int cmd_filter_lockdown;
    public static int cmd_filter_nitrodesk_exchange;
    public static int cmd_filter_phone_limits;
    public static int cmd_filter_seandroid;
    public static int cmd_filter_start_connection_detect;
    public static int cmd_filter_vpn;
    public static int cmd_filter_vpn_link;
    public static int cmd_filter_web_filter;
    public static int cmd_filter_webclips;
    public static int cmd_filter_wifi_ap;
    public static int cmd_filter_wipe;
    public static int cmd_filter_wipeeas;
    public static int command_aborted_encrypted_storage;
    public static int common_name;
    public static int connect;
    public static int connected;
    public static int connecting;
    public static int connection_details;
    public static int container_creation_pending_action_description;
    public static int container_creation_pending_action_dialog_contents;
    public static int container_creation_pending_action_title;
    public static int container_name_container;
    public static int container_name_device;
    public static int content_decrypt;
    public static int content_encrypt;
    public static int content_management_download;
    public static int content_management_downloading;
    public static int content_management_failed;
    public static int content_management_last_synced;
    public static int content_management_open;
    public static int content_management_queued;
    public static int content_management_title;
    public static int credential_storage_password_label;
    public static int credential_storage_password_title;
    public static int credential_storage_password_warning;
    public static int date_adjustment_dialog_message;
    public static int decryption_external_storage_not_supported;
    public static int decryption_internal_storage_not_supported;
    public static int description;
    public static int detecting_anther_agent_message;
    public static int device_admin_description;
    public static int device_admin_title;
    public static int device_configuration_agent_version;
    public static int device_details_title;
    public static int device_name;
    public static int device_name_hint;
    public static int device_proxy_configuration_disabled;
    public static int device_proxy_configuration_enabled;
    public static int device_proxy_configuration_successful;
    public static int device_reset_command;
    public static int device_wipe_command;
    public static int disconnect;
    public static int disconnected;
    public static int disconnecting;
    public static int discovery_certificate_mismatch;
    public static int discovery_concurrent_match;
    public static int discovery_concurrent_mismatch;
    public static int discovery_generic_mismatch;
    public static int discovery_mismatch;
    public static int eas_email_title;
    public static int eas_password_title;
    public static int eas_username_title;
    public static int elm_agent_not_compatible_with_lower_mdm;
    public static int elm_agent_version_extra_data;
    public static int elm_error_internal;
    public static int elm_error_internal_server;
    public static int elm_error_invalid_license;
    public static int elm_error_license_terminated;
    public static int elm_error_network_disconnected;
    public static int elm_error_network_general;
    public static int elm_error_no_more_registration;
    public static int elm_error_null_params;
    public static int elm_error_unknown;
    public static int elm_error_user_disagrees_license_agreement;
    public static int elm_license_failed_desc;
    public static int elm_license_failed_item;
    public static int elm_network_problem;
    public static int elm_success;
    public static int encryption_external_storage_not_supported;
    public static int encryption_general_error;
    public static int encryption_internal_storage_not_supported;
    public static int encryption_moto_warning;
    public static int enrolling;
    public static int enrollment_button;
    public static int enrollment_hint_text;
    public static int enrollment_id_not_found;
    public static int enrollment_method_mismatch;
    public static int enrollment_text;
    public static int entering_admin_mode;
    public static int entering_user_mode;
    public static int error_not_enough_space;
    public static int error_script_execution_failed;
    public static int expires_on;
    public static int external_storage;
    public static int failed_to_install_apk;
    public static int final_message;
    public static int fingerprints;
    public static int gcm_account_missing;
    public static int gcm_authentication_failed;
    public static int gcm_invalid_parameter;
    public static int gcm_invalid_sender;
    public static int gcm_phone_registration_error;
    public static int gcm_too_many_registrations;
    public static int installer_download_enable_device_admin;
    public static int installer_download_silent;
    public static int installer_enrolling;
    public static int installer_no_network_connection;
    public static int integrity_scan_violation;
    public static int internal_storage;
    public static int invalid_locale;
    public static int isa_baseline_scan_success;
    public static int isa_failed_to_add_package;
    public static int isa_failed_to_clear_baseline;
    public static int isa_failed_to_establish_baseline;
    public static int isa_failed_to_perform_scan;
    public static int isa_failed_to_remove_package;
    public static int isa_failed_to_update_baseline;
    public static int isa_init_failure;
    public static int isa_scan_success;
    public static int issued_by;
    public static int issued_on;
    public static int issued_to;
    public static int kiosk_menu_admin;
    public static int kiosk_menu_home;
    public static int kiosk_menu_options;
    public static int kiosk_menu_password;
    public static int kiosk_menu_refresh;
    public static int kiosk_phone_not_avail;
    public static int klms_error_internal;
    public static int klms_error_internal_server;
    public static int klms_error_invalid_license;
    public static int klms_error_license_deactivated;
    public static int klms_error_license_expired;
    public static int klms_error_license_terminated;
    public static int klms_error_network_disconnected;
    public static int klms_error_network_general;
    public static int klms_error_no_more_registration;
    public static int klms_error_null_params;
    public static int klms_error_quantity_exhausted;
    public static int klms_error_unknown;
    public static int klms_error_user_disagrees_license_agreement;
    public static int klms_success;
    public static int license_is_not_activated;
    public static int lockdown_alert_dialog_password;
    public static int lockdown_alert_dialog_username;
    public static int lockdown_app_name;
    public static int lockdown_browser_conflict;
    public static int lockdown_delete;
    public static int lockdown_edit;
    public static int lockdown_invalid_password;
    public static int lockdown_password_dlg_title;
    public static int lockdown_pkgnotfound;
    public static int login_hint;
    public static int login_label;
    public static int malware_alert_contents;
    public static int malware_alert_remove_threat;
    public static int malware_alert_title;
    public static int malware_detection_pending_action_description;
    public static int malware_detection_pending_action_title;
    public static int mc_message_deleted;
    public static int mdm_xml_install_fail;
    public static int mdm_xml_install_success;
    public static int menu_administrator_mode;
    public static int menu_enable_device_admin;
    public static int menu_user_mode;
    public static int message_center_title;
    public static int message_title;
    public static int messagebox_empty;
    public static int messagebox_ok;
    public static int messagebox_title;
    public static int navigation_panel_title;
    public static int non_primary_user_not_supported;
    public static int notification_list_empty;
    public static int one_action_pending;
    public static int organization;
    public static int organization_unit;
    public static int password_cannot_be_empty;
    public static int password_hint;
    public static int password_label;
    public static int password_requires_at_least_n_alnum_characters;
    public static int password_requires_at_least_n_characters;
    public static int password_requires_at_least_n_chars_and_be_complex;
    public static int password_requires_at_least_n_numbers;
    public static int password_requires_at_least_n_special_characters;
    public static int password_requires_at_least_n_symbols;
    public static int password_title;
    public static int passwords_doesnt_match;
    public static int pending_actions_switch_to_admin_mode;
    public static int pending_actions_title;
    public static int pending_certificate_installation_detail;
    public static int pending_certificate_installation_label;
    public static int pending_credential_storage_password_details;
    public static int pending_credential_storage_password_title;
    public static int pending_credential_storage_unlock_details;
    public static int pending_klms_license;
    public static int pending_klms_license_descr;
    public static int pending_license;
    public static int pending_license_descr;
    public static int pending_license_descr_update;
    public static int pending_license_update;
    public static int processing;
    public static int pull_to_refresh;
    public static int pull_to_refresh_pull_label;
    public static int pull_to_refresh_refreshing_label;
    public static int pull_to_refresh_release_label;
    public static int pull_to_refresh_tap_label;
    public static int quarantine_failure_dialog_contents;
    public static int quarantine_failure_dialog_title;
    public static int quarantine_malware_dialog_contents;
    public static int quarantine_malware_dialog_title;
    public static int quarantine_restore_dialog_contents;
    public static int quarantine_restore_dialog_title;
    public static int quarantine_restore_pending_action_description;
    public static int quarantine_restore_pending_action_title;
    public static int rc_locked_device;
    public static int rc_power_off;
    public static int rc_session_missed_message;
    public static int rc_session_missed_title;
    public static int rc_session_started;
    public static int rc_session_terminated;
    public static int rc_soft_reset;
    public static int refreshing;
    public static int registration_hint;
    public static int registration_title;
    public static int release_to_refresh;
    public static int restore_alert_contents;
    public static int restore_alert_remove_threat;
    public static int restore_alert_title;
    public static int restore_failed_dialog_contents;
    public static int restore_failed_dialog_title;
    public static int search_hint;
    public static int security_certificate;
    public static int serial_number;
    public static int server_name;
    public static int server_name_hint;
    public static int service_foreground;
    public static int settings;
    public static int sha_fingerpring;
    public static int signed_agent_version_extra_data;
    public static int site_name;
    public static int site_name_hint;
    public static int ssl_cant_verify_identity;
    public static int ssl_cert_expired;
    public static int ssl_cert_valid_from_date_in_future;
    public static int ssl_connect_failed;
    public static int ssl_show_certificate;
    public static int sso_init_failure;
    public static int status_title;
    public static int str_about_build;
    public static int str_about_copyright;
    public static int str_about_description;
    public static int str_about_mdm;
    public static int str_about_soti;
    public static int str_about_version;
    public static int str_app_cat_mandatory;
    public static int str_app_shortcut_created;
    public static int str_app_successfully_installed;
    public static int str_btnExportDebugReport;
    public static int str_btn_app_catalog;
    public static int str_btn_cancel;
    public static int str_btn_change;
    public static int str_btn_connect;
    public static int str_btn_continue;
    public static int str_btn_ok;
    public static int str_call_policy_feature_not_supported;
    public static int str_checkSdCard;
    public static int str_clearDB;
    public static int str_clearLog;
    public static int str_command_not_supported;
    public static int str_debug;
    public static int str_decrypted;
    public static int str_del;
    public static int str_department;
    public static int str_device_agent_status;
    public static int str_device_agent_version;
    public static int str_device_cellular;
    public static int str_device_connected;
    public static int str_device_connecting;
    public static int str_device_disconnected;
    public static int str_device_enrolled;
    public static int str_device_enrollment_status;
    public static int str_device_logs;
    public static int str_device_management_status;
    public static int str_device_mdm_version;
    public static int str_device_model_format;
    public static int str_device_network;
    public static int str_device_not_enrolled;
    public static int str_device_os_version_format;
    public static int str_device_rc_version;
    public static int str_device_storage_memory_format;
    public static int str_device_wifi;
    public static int str_do_you_want_to_delete_all_messages;
    public static int str_do_you_want_to_delete_message;
    public static int str_do_you_want_to_reenroll;
    public static int str_download_error;
    public static int str_download_progress_title;
    public static int str_download_was_canceled;
    public static int str_eap_feature_not_supported;
    public static int str_email;
    public static int str_email_desc_email_unknown;
    public static int str_email_invalid_config_removed;
    public static int str_emamil;
    public static int str_employee_id;
    public static int str_encrypted;
    public static int str_enter_key;
    public static int str_enter_value;
    public static int str_err_decrypt_wrong_state;
    public static int str_err_encrypt_wrong_state;
    public static int str_err_ipaddr_empty;
    public static int str_err_null_net_info_interface;
    public static int str_err_reading_net_interfaces;
    public static int str_err_sdcard_decrypt_not_supported;
    public static int str_err_sdcard_encrypt_failed;
    public static int str_err_sdcard_generic;
    public static int str_err_sdcard_not_mounted;
    public static int str_err_wifi_disabled;
    public static int str_error_adding_shortcut;
    public static int str_error_file_io;
    public static int str_error_file_not_found;
    public static int str_error_invalid_params;
    public static int str_error_removing_shortcut;
    public static int str_eventlog_action_auth;
    public static int str_eventlog_action_gps_off;
    public static int str_eventlog_action_locate;
    public static int str_eventlog_action_located_gps;
    public static int str_eventlog_action_located_network;
    public static int str_eventlog_action_location_timeout;
    public static int str_eventlog_action_lock;
    public static int str_eventlog_action_network_off;
    public static int str_eventlog_action_reset_fail;
    public static int str_eventlog_action_reset_password;
    public static int str_eventlog_action_unlock;
    public static int str_eventlog_action_unlock_not_allowed;
    public static int str_eventlog_action_wifi;
    public static int str_eventlog_action_wifi_fail;
    public static int str_eventlog_action_wifi_hotspot_disable;
    public static int str_eventlog_action_wifi_hotspot_enable;
    public static int str_eventlog_action_wipe;
    public static int str_eventlog_connected;
    public static int str_eventlog_connecting;
    public static int str_eventlog_disconnected;
    public static int str_eventlog_download_app;
    public static int str_eventlog_enc_policy_failed;
    public static int str_eventlog_enrolled;
    public static int str_eventlog_enrolling;
    public static int str_eventlog_external_storage_needed;
    public static int str_eventlog_filesync;
    public static int str_eventlog_gcm_error;
    public static int str_eventlog_gcm_message;
    public static int str_eventlog_gcm_registered;
    public static int str_eventlog_gcm_unregistered;
    public static int str_eventlog_new_version_available;
    public static int str_eventlog_nitrodesk_error;
    public static int str_eventlog_scheduled;
    public static int str_eventlog_sec_policy_failed;
    public static int str_eventlog_server;
    public static int str_eventlog_sms_received;
    public static int str_eventlog_vpn_policy_failed;
    public static int str_exchange_desc_email_name_unknown;
    public static int str_exchange_desc_email_unknown;
    public static int str_exchange_feature_not_supported;
    public static int str_file_encryption_not_supported;
    public static int str_formatSdCard;
    public static int str_infoDump;
    public static int str_loading_description;
    public static int str_managed_list_info;
    public static int str_manual_reg;
    public static int str_mountSdCard;
    public static int str_no;
    public static int str_no_description_available;
    public static int str_package_name;
    public static int str_password_quality_alphabetic;
    public static int str_password_quality_alphanumeric;
    public static int str_password_quality_complex_chars;
    public static int str_password_quality_numeric;
    public static int str_password_quality_smartcard;
    public static int str_password_quality_something;
    public static int str_password_quality_unspecified;
    public static int str_passwordchangedialog_title;
    public static int str_passwordexpireddialog_title;
    public static int str_passwordexpiringdialog_title;
    public static int str_passwordpolicydialog_content;
    public static int str_passwordpolicydialog_content_length;
    public static int str_passwordpolicydialog_content_type;
    public static int str_passwordpolicydialog_title;
    public static int str_pending_actions_require_attn;
    public static int str_pending_application_uninstallation_required;
    public static int str_pending_application_uninstallation_required_description;
    public static int str_pending_device_admin_already_activated;
    public static int str_pending_device_admin_policy;
    public static int str_pending_device_admin_policy_descr;
    public static int str_pending_ds_authentication_required;
    public static int str_pending_ds_authentication_required_description;
    public static int str_pending_eas_policy;
    public static int str_pending_eas_policy_descr;
    public static int str_pending_email_policy;
    public static int str_pending_email_policy_descr;
    public static int str_pending_encryption_policy;
    public static int str_pending_encryption_policy_external_descr;
    public static int str_pending_encryption_policy_internal_descr;
    public static int str_pending_generic_lockdown_config_required_description;
    public static int str_pending_generic_lockdown_config_required_title;
    public static int str_pending_generic_lockdown_post_jelly_bean_description;
    public static int str_pending_generic_lockdown_pre_jelly_bean_description;
    public static int str_pending_password_policy;
    public static int str_pending_vpn_policy;
    public static int str_phone;
    public static int str_server_err_auth_deffered;
    public static int str_server_err_auth_failed;
    public static int str_server_err_auth_refused;
    public static int str_server_err_auth_required;
    public static int str_server_err_auth_simple_failed;
    public static int str_server_err_bad_password;
    public static int str_server_err_bad_response;
    public static int str_server_err_bad_snapshot;
    public static int str_server_err_change_pass_failed;
    public static int str_server_err_db_error;
    public static int str_server_err_device_disabled;
    public static int str_server_err_dublicate_id;
    public static int str_server_err_dummy;
    public static int str_server_err_enrollment_failed;
    public static int str_server_err_enrollment_passed;
    public static int str_server_err_invalid_version;
    public static int str_server_err_license_error;
    public static int str_server_err_method_mismatch;
    public static int str_server_err_ok;
    public static int str_server_err_pass_expired;
    public static int str_server_err_pass_expiring;
    public static int str_server_err_unknown_class;
    public static int str_server_err_upgrade_agent_not_found;
    public static int str_server_err_wrong_os_version;
    public static int str_server_err_wrong_site;
    public static int str_shareSdCard;
    public static int str_status;
    public static int str_storage_decryption_dialog_content;
    public static int str_storage_decryption_dialog_title;
    public static int str_support_details;
    public static int str_tab_about;
    public static int str_tab_app_catalog;
    public static int str_tab_cm;
    public static int str_tab_home;
    public static int str_tab_log;
    public static int str_tab_setting;
    public static int str_tc_accept;
    public static int str_tc_check;
    public static int str_tc_reject;
    public static int str_tc_title;
    public static int str_telephone;
    public static int str_terms_and_conditions;
    public static int str_toastExportDebugReport_Failed;
    public static int str_toastExportDebugReport_Processing;
    public static int str_toastExportDebugReport_Success;
    public static int str_toast_disable_background_data;
    public static int str_toast_disable_bt;
    public static int str_toast_disable_bt_audio_calls;
    public static int str_toast_disable_bt_desktop_connectivity;
    public static int str_toast_disable_bt_discovery_changes;
    public static int str_toast_disable_bt_pairing;
    public static int str_toast_disable_clipboard;
    public static int str_toast_disable_google_backup;
    public static int str_toast_disable_mass_storage;
    public static int str_toast_disable_mobile_data;
    public static int str_toast_disable_mock_locations;
    public static int str_toast_disable_nfc;
    public static int str_toast_disable_roaming_data;
    public static int str_toast_disable_roaming_sync;
    public static int str_toast_disable_sdcard_access;
    public static int str_toast_disable_unknown_sources;
    public static int str_toast_disable_usb_debugging;
    public static int str_toast_disable_wifi;
    public static int str_toast_disable_wifi_profile_changes;
    public static int str_toast_disable_wifi_profiles;
    public static int str_toast_download_app;
    public static int str_toast_download_failed;
    public static int str_toast_download_started;
    public static int str_toast_enforce_wifi_min_security;
    public static int str_toast_persists_gps_location;
    public static int str_uninstallApp;
    public static int str_uninstallMsg;
    public static int str_uninstall_agent;
    public static int str_welcome_pin;
    public static int str_yes;
    public static int support_title;
    public static int switch_from_schedule_mode_to_persistent_mode;
    public static int system_storage;
    public static int tc_accept_to_continue;
    public static int tc_alert_dismiss;
    public static int tc_alert_show_tc;
    public static int tc_content_fetch_error;
    public static int tc_no_connection;
    public static int tc_policy_pending;
    public static int tc_reject_dialog;
    public static int tc_removed_dialog_text;
    public static int tc_status_accepted;
    public static int title_change_device_password;
    public static int title_decrypt;
    public static int title_encrypt;
    public static int today;
    public static int txt_change_device_password;
    public static int txt_confirm_device_password;
    public static int unable_to_connect_to_ds;
    public static int unenrolled_by_admin;
    public static int uninstall;
    public static int unknown;
    public static int unknownMarketCancelBtn;
    public static int unknownMarketLine1;
    public static int unknownMarketLine2;
    public static int unknownMarketSettingsBtn;
    public static int unknownMarketTimeOutMessage;
    public static int unknown_sources_dialog_contents;
    public static int unknown_sources_dialog_settings_button;
    public static int unknown_sources_dialog_settings_cancel;
    public static int unknown_sources_dialog_title;
    public static int unlocking_credential_storage;
    public static int validity;
    public static int verify_battery;
    public static int volume_formatting;
    public static int volume_mounting;
    public static int volume_reset_failed;
    public static int volume_reset_okay;
    public static int volume_unmounting;
    public static int waiting_for_admin_message;
    public static int webfilter_browser_not_installed;
    public static int webfilter_license_activation_failed;
    public static int wifi_add_network;
    public static int wifi_caption_network_name;
    public static int wifi_caption_network_security;
    public static int wifi_caption_password;
    public static int wifi_caption_show_password;
    public static int wifi_connected;
    public static int wifi_dlg_title;
    public static int wifi_not_supported;
    public static int wifi_open;
    public static int wifi_proxy_configuration_created;
    public static int wifi_proxy_configuration_failed;
    public static int wifi_proxy_configuration_successful;
    public static int wifi_proxy_configuration_updated;
    public static int wifi_saved;
    public static int wifi_scan;
    public static int wifi_secured;
    public static int yesterday;

    static {
        // Stores a literal into each declared field, in declaration order. The JVM runs this block
        // once, under its class-initialization lock, the first time the class is used, so no
        // outside reader can observe a field still at 0. The block reads no other class, so it
        // cannot be drawn into a circular initialization, and storing int literals cannot throw,
        // so initialization does not fail here.
        StringResourceIds.setupfile = 2131230720;
        StringResourceIds.app_file_name_prefix = 2131230721;
        StringResourceIds.empty = 2131230722;
        StringResourceIds.app_name = 2131230723;
        StringResourceIds.app_version = 2131230724;
        StringResourceIds.app_vendor = 2131230725;
        StringResourceIds.main = 2131230726;
        StringResourceIds.app_description = 2131231041;
        // searchHint's 2131230727 completes the run from setupfile, and the Enrollment fields
        // continue directly from 2131230728.
        StringResourceIds.searchHint = 2131230727;
        StringResourceIds.kb = 2131231350;
        StringResourceIds.mb = 2131231351;
        StringResourceIds.gb = 2131231352;
        StringResourceIds.ipe_username_title = 2131230999;
        StringResourceIds.ipe_password_title = 2131231002;
        StringResourceIds.ipe_password_outgoing_title = 2131231003;
        StringResourceIds.ipe_username_outgoing_title = 2131231000;
        StringResourceIds.ipe_cancel = 2131231010;
        StringResourceIds.ipe_ok = 2131231009;
        StringResourceIds.ipe_email_title = 2131231001;
        StringResourceIds.ipe_pwd_title = 2131231008;
        StringResourceIds.ipe_bad_username = 2131231006;
        StringResourceIds.ipe_bad_password = 2131231007;
        StringResourceIds.ipe_bad_email = 2131231005;
        StringResourceIds.ipe_applying = 2131231004;
        StringResourceIds.ipe_config_confirmation = 2131231011;
        StringResourceIds.ipe_yes_cancel = 2131231012;
        StringResourceIds.ipe_no_cancel = 2131231013;
        StringResourceIds.ipe_specify_info = 2131231014;
        StringResourceIds.ipe_show_password = 2131231015;
        StringResourceIds.ipe_separate_outgoing_credentials = 2131231016;
        StringResourceIds.device_feature_control_group_name = 2131231020;
        StringResourceIds.error_applying_device_policy = 2131231018;
        StringResourceIds.error_applying_device_group_policy = 2131231019;
        StringResourceIds.msg_current_activity = 2131231021;
        StringResourceIds.msg_invalid_package_name = 2131231022;
        StringResourceIds.msg_invalid_activity_name = 2131231023;
        StringResourceIds.str_package_not_found = 2131231024;
        StringResourceIds.str_activity_not_found = 2131231025;
        StringResourceIds.str_lockdown_warning_message = 2131231026;
        StringResourceIds.device_control_wifi = 2131231043;
        StringResourceIds.msg_device_in_admin_mode = 2131231039;
        StringResourceIds.msg_device_in_user_mode = 2131231040;
        StringResourceIds.str_remove_admin = 2131231042;
        StringResourceIds.device_control_bluetooth = 2131231044;
        StringResourceIds.device_control_camera = 2131231045;
        StringResourceIds.device_control_microphone = 2131231046;
        StringResourceIds.device_control_market = 2131231047;
        StringResourceIds.device_control_roaming_data = 2131231048;
        StringResourceIds.device_control_roaming_sync = 2131231049;
        StringResourceIds.device_control_roaming_push = 2131231050;
        StringResourceIds.device_control_error = 2131231051;
        StringResourceIds.device_control_unsupported = 2131231052;
        StringResourceIds.str_email_feature_not_supported = 2131231038;
        StringResourceIds.str_user_canceled_imap_account = 2131231035;
        StringResourceIds.str_user_canceled_pop_account = 2131231036;
        StringResourceIds.str_user_canceled_email_account = 2131231037;
        StringResourceIds.str_cannot_create_imap_account = 2131231030;
        StringResourceIds.str_cannot_create_pop_account = 2131231031;
        StringResourceIds.cannot_create_email_account = 2131231032;
        StringResourceIds.str_cannot_modify_imap_account = 2131231033;
        StringResourceIds.str_cannot_modify_pop_account = 2131231034;
        // Its value 2131230833 sits between str_tab_about (2131230832) and str_welcome_pin
        // (2131230834).
        StringResourceIds.str_no_connection = 2131230833;
        StringResourceIds.str_vpn_password_title = 2131231054;
        StringResourceIds.str_vpn_password_message = 2131231055;
        StringResourceIds.str_no_network_connection = 2131231056;
        StringResourceIds.str_install_generic_dialog_title = 2131231058;
        StringResourceIds.str_install_generic_dialog_message = 2131231059;
        StringResourceIds.str_install_error_not_supported_external = 2131231060;
        StringResourceIds.carrier_not_found = 2131231061;
        StringResourceIds.str_incoming_call_blocked = 2131231062;
        StringResourceIds.str_outgoing_call_blocked = 2131231063;
        StringResourceIds.str_phone_number = 2131231064;
        StringResourceIds.http_auth_title = 2131230976;
        StringResourceIds.http_auth_name = 2131230977;
        StringResourceIds.http_auth_password = 2131230978;
        StringResourceIds.http_auth_signin = 2131230979;
        StringResourceIds.eas_pwd_title = 2131230980;
        StringResourceIds.eas_applying_text = 2131230963;
        StringResourceIds.eas_bad_email = 2131230964;
        StringResourceIds.eas_bad_username = 2131230965;
        StringResourceIds.eas_bad_password = 2131230966;
        StringResourceIds.eas_dlg_confirmation = 2131230983;
        StringResourceIds.eas_show_password = 2131230987;
        StringResourceIds.text_eas_password = 2131230986;
        StringResourceIds.btn_do_cancel = 2131230984;
        StringResourceIds.btn_dont_cancel = 2131230985;
        StringResourceIds.btn_eas_ok = 2131230981;
        StringResourceIds.btn_eas_cancel = 2131230982;
        StringResourceIds.btnSwitch = 2131230988;
        StringResourceIds.error_no_certificate_eas = 2131230989;
        StringResourceIds.error_creating_account = 2131230990;
        StringResourceIds.error_updating_account = 2131230991;
        StringResourceIds.error_user_cancelled_account = 2131230992;
        StringResourceIds.error_vpn_config = 2131230993;
        StringResourceIds.error_pop_config = 2131230994;
        StringResourceIds.error_imap_config = 2131230995;
        StringResourceIds.error_eas_config = 2131230996;
        StringResourceIds.error_email_default_error = 2131230997;
        StringResourceIds.error_vpn_not_supported = 2131230998;
        StringResourceIds.str_no_support_info = 2131231377;
        StringResourceIds.str_corporate_device_usage_policy = 2131231382;
        StringResourceIds.str_device_admin_error = 2131230932;
        StringResourceIds.str_cap_install = 2131231366;
        StringResourceIds.str_cap_installed = 2131231365;
        StringResourceIds.str_cap_installing = 2131231367;
        StringResourceIds.str_cap_downloading = 2131231369;
        StringResourceIds.str_cap_downloaded = 2131231370;
        StringResourceIds.str_cap_download_failed = 2131231371;
        StringResourceIds.action_list_title = 2131231425;
        StringResourceIds.filter_list_title = 2131231424;
        StringResourceIds.sort_list_title = 2131231423;
        StringResourceIds.unknown_market_app_name = 2131231409;
        StringResourceIds.user_interaction_is_not_supported = 2131231408;
        StringResourceIds.email_app_not_found = 2131231404;
        StringResourceIds.phone_app_not_found = 2131231406;
        StringResourceIds.str_eventlog_action_out_of_contact_on = 2131231420;
        StringResourceIds.str_eventlog_action_out_of_contact_off = 2131231421;
        StringResourceIds.agent_debug_report_failed = 2131231028;
        StringResourceIds.app_catalog_settings_title = 2131231068;
        StringResourceIds.content_management_settings_title = 2131231075;
        StringResourceIds.cm_file_not_found = 2131231103;
        StringResourceIds.cmd_filter_lock_screen_string = 2131231512;
        StringResourceIds.cmd_filter_tc = 2131231500;
        StringResourceIds.locale_change_failed = 2131231517;
        StringResourceIds.command_aborted_encrypted_sdcard = 2131231518;
        StringResourceIds.cmd_filter_mdm_log = 2131231513;
        StringResourceIds.cmd_filter_scan = 2131231514;
        StringResourceIds.cmd_filter_timesync = 2131231515;
        StringResourceIds.cmd_filter_web_bookmark = 2131231516;
        StringResourceIds.cmd_filter_container_password = 2131231510;
        // ActionsTitle takes 2131230761, and close follows at 2131230762. This assignment begins
        // the alphabetically sorted part of the block, whose values are scattered across the whole
        // range.
        StringResourceIds.ActionsTitle = 2131230761;
        // AgentSectionName is 2131231375, one below unable_to_connect_to_ds (2131231376). It is
        // unrelated to AgentStatus (2131230743).
        StringResourceIds.AgentSectionName = 2131231375;
        // AgentStatus (2131230743) and str_device_agent_status (2131231331) are distinct fields.
        // Using one where the other is meant yields a different value.
        StringResourceIds.AgentStatus = 2131230743;
        StringResourceIds.Cellular = 2131230747;
        StringResourceIds.CellularRoaming = 2131230751;
        StringResourceIds.CellularValueUnreachable = 2131230750;
        // The capitalised Enrollment fields, with EnrollButtonText among them, fill 2131230728 to
        // 2131230740, from EnrollmentText to EnrollmentConnectionTimeout. Their value order
        // differs from the alphabetical order here; for example, EnrollButtonText is 2131230732.
        StringResourceIds.EnrollButtonText = 2131230732;
        StringResourceIds.EnrollmentAdditionalInfoHintText = 2131230731;
        StringResourceIds.EnrollmentConnectionFailed = 2131230739;
        StringResourceIds.EnrollmentConnectionTimeout = 2131230740;
        StringResourceIds.EnrollmentDeviceClass = 2131230729;
        StringResourceIds.EnrollmentHintText = 2131230733;
        StringResourceIds.EnrollmentMissingDeviceClass = 2131230735;
        StringResourceIds.EnrollmentMissingSiteName = 2131230736;
        StringResourceIds.EnrollmentProgressText = 2131230738;
        StringResourceIds.EnrollmentSettingsHintText = 2131230737;
        StringResourceIds.EnrollmentSiteName = 2131230730;
        StringResourceIds.EnrollmentStatus = 2131230742;
        StringResourceIds.EnrollmentText = 2131230728;
        StringResourceIds.EnrollmentWrongInput = 2131230734;
        StringResourceIds.Enterprise = 2131231374;
        StringResourceIds.EventLog = 2131230746;
        StringResourceIds.Free = 2131231372;
        StringResourceIds.GooglePlay = 2131231373;
        StringResourceIds.InstallFailed = 2131230749;
        // ManagementStatus (2131230741), EnrollmentStatus (2131230742), AgentStatus, Network,
        // Troubleshooting, EventLog, Cellular and the next few capitalised names fill a continuous
        // run that ends at WiFiIsTurnedOff (2131230753).
        StringResourceIds.ManagementStatus = 2131230741;
        StringResourceIds.MustBeAdmin = 2131230748;
        StringResourceIds.Network = 2131230744;
        StringResourceIds.Troubleshooting = 2131230745;
        StringResourceIds.WiFiIsTurnedOff = 2131230753;
        StringResourceIds.Wifi = 2131230752;
        // agent_debug_report's 2131231027 differs from str_btnExportDebugReport's 2131230767
        // despite the similar names.
        StringResourceIds.agent_debug_report = 2131231027;
        StringResourceIds.antivirus_scan_completed_Found_malware = 2131231283;
        // The app_catalog_configure_ fields fill 2131231390 to 2131231395. Their value order is
        // title, message, button, pleasewait, launching, then app_not_installed, not the
        // alphabetical order they are assigned in here.
        StringResourceIds.app_catalog_configure_app_not_installed = 2131231395;
        StringResourceIds.app_catalog_configure_button = 2131231392;
        StringResourceIds.app_catalog_configure_button_launching = 2131231394;
        StringResourceIds.app_catalog_configure_button_pleasewait = 2131231393;
        StringResourceIds.app_catalog_configure_message = 2131231391;
        StringResourceIds.app_catalog_configure_title = 2131231390;
        StringResourceIds.app_catalog_open_item = 2131231342;
        StringResourceIds.app_catalog_search_hint = 2131231341;
        StringResourceIds.app_catalog_title = 2131231067;
        StringResourceIds.applying_device_control = 2131231017;
        // The auditlog_ values run critical (2131231436), maximum (2131231437), full (2131231438).
        // cmd_filter_auditlog is a separate field at 2131231503.
        StringResourceIds.auditlog_critical_threshold_hit = 2131231436;
        StringResourceIds.auditlog_is_full = 2131231438;
        StringResourceIds.auditlog_maximum_threshold_hit = 2131231437;
        // btn_admin_mode (2131231224) and btn_cancel (2131231225) follow
        // pending_actions_switch_to_admin_mode (2131231223). btn_enable_admin is elsewhere, at
        // 2131231359.
        StringResourceIds.btn_admin_mode = 2131231224;
        StringResourceIds.btn_cancel = 2131231225;
        StringResourceIds.btn_enable_admin = 2131231359;
        StringResourceIds.btn_switch = 2131231053;
        // bytes takes 2131231349, directly after discovery_generic_mismatch at 2131231348.
        StringResourceIds.bytes = 2131231349;
        StringResourceIds.cancel = 2131230796;
        StringResourceIds.certificate_failure_notification = 2131231260;
        StringResourceIds.certificate_install_fail = 2131231257;
        StringResourceIds.close = 2131230762;
        // The cm_ fields lie between cm_modified (2131231079) and cm_location (2131231132).
        // Between 2131231074 and 2131231089 they interleave with content_management_ values, and
        // 2131231129 to 2131231131 go to pull_to_refresh, release_to_refresh and refreshing.
        StringResourceIds.cm_category = 2131231090;
        StringResourceIds.cm_cellular_network = 2131231095;
        StringResourceIds.cm_cellular_network_in_roaming = 2131231096;
        StringResourceIds.cm_connection_type_should_be = 2131231094;
        StringResourceIds.cm_date = 2131231121;
        StringResourceIds.cm_date_not_set = 2131231098;
        StringResourceIds.cm_delete_old_versions_done = 2131231124;
        StringResourceIds.cm_description = 2131231086;
        // The cm_dlg_ and cm_delete_ fields take 2131231122 to 2131231128.
        // cm_dlg_delete_old_versions_title comes first at 2131231122, and cm_dlg_error comes last
        // at 2131231128.
        StringResourceIds.cm_dlg_cant_delete_latest_push_file = 2131231127;
        StringResourceIds.cm_dlg_cant_delete_latest_push_version = 2131231125;
        StringResourceIds.cm_dlg_cant_delete_latest_push_version_title = 2131231126;
        StringResourceIds.cm_dlg_delete_old_versions = 2131231123;
        StringResourceIds.cm_dlg_delete_old_versions_title = 2131231122;
        StringResourceIds.cm_dlg_error = 2131231128;
        StringResourceIds.cm_doc_details = 2131231114;
        // cm_download (2131231106) and content_management_download (2131231074) are different
        // values. The same holds for cm_open (2131231105) versus content_management_open
        // (2131231078), and for cm_queued (2131231112) versus content_management_queued
        // (2131231077).
        StringResourceIds.cm_download = 2131231106;
        // The three download method fields take 2131231083 to 2131231085: the base name, then
        // on_demand, then push.
        StringResourceIds.cm_download_method = 2131231083;
        StringResourceIds.cm_download_method_on_demand = 2131231084;
        StringResourceIds.cm_download_method_push = 2131231085;
        StringResourceIds.cm_downloaded = 2131231111;
        StringResourceIds.cm_downloaded_numbers = 2131231110;
        StringResourceIds.cm_downloading = 2131231093;
        StringResourceIds.cm_error_no_connection = 2131231101;
        StringResourceIds.cm_expired = 2131231107;
        StringResourceIds.cm_expiring = 2131231118;
        StringResourceIds.cm_extension_has_no_association = 2131231099;
        StringResourceIds.cm_failed_to_download = 2131231100;
        StringResourceIds.cm_failed_to_download_file_deleted = 2131231102;
        StringResourceIds.cm_file_deleted = 2131231120;
        StringResourceIds.cm_file_info = 2131231087;
        StringResourceIds.cm_filtered = 2131231113;
        StringResourceIds.cm_location = 2131231132;
        StringResourceIds.cm_modified = 2131231079;
        StringResourceIds.cm_new = 2131231117;
        StringResourceIds.cm_no_data = 2131231108;
        StringResourceIds.cm_not_after = 2131231082;
        StringResourceIds.cm_not_before = 2131231081;
        StringResourceIds.cm_notes = 2131231091;
        StringResourceIds.cm_open = 2131231105;
        StringResourceIds.cm_queued = 2131231112;
        StringResourceIds.cm_scheduled_for_download = 2131231109;
        StringResourceIds.cm_search = 2131231092;
        StringResourceIds.cm_search_hint = 2131231115;
        StringResourceIds.cm_size = 2131231080;
        StringResourceIds.cm_synchronizing = 2131231104;
        StringResourceIds.cm_version = 2131231119;
        StringResourceIds.cm_versions = 2131231116;
        StringResourceIds.cm_wifi_network = 2131231097;
        // The cmd_filter_ values start at cmd_filter_antivirus_protection (2131231474) and mostly
        // follow this alphabetical order up to cmd_filter_wifi_ap (2131231495). Later names break
        // that pattern: cmd_filter_call_restriction is 2131231496 and cmd_filter_geofence is
        // 2131231497.
        StringResourceIds.cmd_filter_antivirus_protection = 2131231474;
        StringResourceIds.cmd_filter_apn = 2131231475;
        StringResourceIds.cmd_filter_appcontrol = 2131231476;
        StringResourceIds.cmd_filter_auditlog = 2131231503;
        StringResourceIds.cmd_filter_auth = 2131231477;
        StringResourceIds.cmd_filter_browser = 2131231504;
        StringResourceIds.cmd_filter_call_restriction = 2131231496;
        StringResourceIds.cmd_filter_callpolicy = 2131231478;
        StringResourceIds.cmd_filter_definition = 2131231505;
        StringResourceIds.cmd_filter_device_feature = 2131231479;
        StringResourceIds.cmd_filter_eas = 2131231480;
        StringResourceIds.cmd_filter_encryption = 2131231481;
        StringResourceIds.cmd_filter_encryption_external = 2131231482;
        StringResourceIds.cmd_filter_encryption_internal = 2131231483;
        StringResourceIds.cmd_filter_exchange_email = 2131231484;
        StringResourceIds.cmd_filter_firewall = 2131231485;
        StringResourceIds.cmd_filter_geofence = 2131231497;
        StringResourceIds.cmd_filter_imap_pop = 2131231486;
        StringResourceIds.cmd_filter_knox_cert_policy = 2131231508;
        StringResourceIds.cmd_filter_knox_cert_revocation = 2131231509;
        StringResourceIds.cmd_filter_knox_integrity_service = 2131231507;
        StringResourceIds.cmd_filter_knox_password = 2131231487;
        StringResourceIds.cmd_filter_knox_sso = 2131231488;
        StringResourceIds.cmd_filter_knox_vpn_link = 2131231489;
        StringResourceIds.cmd_filter_lockdown = 2131231490;
        StringResourceIds.cmd_filter_nitrodesk_exchange = 2131231491;
        StringResourceIds.cmd_filter_phone_limits = 2131231499;
        StringResourceIds.cmd_filter_seandroid = 2131231492;
        StringResourceIds.cmd_filter_start_connection_detect = 2131231498;
        StringResourceIds.cmd_filter_vpn = 2131231493;
        StringResourceIds.cmd_filter_vpn_link = 2131231511;
        StringResourceIds.cmd_filter_web_filter = 2131231494;
        StringResourceIds.cmd_filter_webclips = 2131231501;
        StringResourceIds.cmd_filter_wifi_ap = 2131231495;
        StringResourceIds.cmd_filter_wipe = 2131231506;
        StringResourceIds.cmd_filter_wipeeas = 2131231502;
        // command_aborted_encrypted_storage takes 2131231148, and title_encrypt follows at
        // 2131231149.
        StringResourceIds.command_aborted_encrypted_storage = 2131231148;
        // The certificate detail fields form a run from security_certificate (2131231460) to
        // sha_fingerpring (2131231473). common_name takes 2131231466, between organization_unit
        // (2131231465) and issued_to (2131231467); settings (2131231461) and
        // date_adjustment_dialog_message (2131231462) also fall inside the run.
        StringResourceIds.common_name = 2131231466;
        // The plain connection fields fill 2131230784 to 2131230795 out of alphabetical order:
        // disconnected 2131230784, disconnecting 2131230785, connecting 2131230787, connected
        // 2131230788, connect 2131230794 and disconnect 2131230795. connection_details takes
        // 2131230799.
        StringResourceIds.connect = 2131230794;
        StringResourceIds.connected = 2131230788;
        StringResourceIds.connecting = 2131230787;
        StringResourceIds.connection_details = 2131230799;
        StringResourceIds.container_creation_pending_action_description = 2131231440;
        StringResourceIds.container_creation_pending_action_dialog_contents = 2131231441;
        StringResourceIds.container_creation_pending_action_title = 2131231439;
        StringResourceIds.container_name_container = 2131231419;
        StringResourceIds.container_name_device = 2131231418;
        // Encryption and decryption alternate in value: title_encrypt 2131231149, content_encrypt
        // 2131231150, verify_battery 2131231151, title_decrypt 2131231152, content_decrypt
        // 2131231153.
        StringResourceIds.content_decrypt = 2131231153;
        StringResourceIds.content_encrypt = 2131231150;
        // The content_management_ values take 2131231074 to 2131231078 for download,
        // settings_title, downloading, queued and open. last_synced and failed come later, at
        // 2131231088 and 2131231089.
        StringResourceIds.content_management_download = 2131231074;
        StringResourceIds.content_management_downloading = 2131231076;
        StringResourceIds.content_management_failed = 2131231089;
        StringResourceIds.content_management_last_synced = 2131231088;
        StringResourceIds.content_management_open = 2131231078;
        StringResourceIds.content_management_queued = 2131231077;
        StringResourceIds.content_management_title = 2131231066;
        // credential_storage_password_title, label and warning take 2131231248 to 2131231250. The
        // pending credential storage fields and unlocking_credential_storage continue to
        // 2131231254.
        StringResourceIds.credential_storage_password_label = 2131231249;
        StringResourceIds.credential_storage_password_title = 2131231248;
        StringResourceIds.credential_storage_password_warning = 2131231250;
        StringResourceIds.date_adjustment_dialog_message = 2131231462;
        // The storage support run takes 2131231157 to 2131231162: encryption_general_error first,
        // then internal and external encryption, then internal and external decryption, then one
        // warning field.
        StringResourceIds.decryption_external_storage_not_supported = 2131231161;
        StringResourceIds.decryption_internal_storage_not_supported = 2131231160;
        StringResourceIds.description = 2131230754;
        StringResourceIds.detecting_anther_agent_message = 2131231414;
        StringResourceIds.device_admin_description = 2131230782;
        StringResourceIds.device_admin_title = 2131230781;
        StringResourceIds.device_configuration_agent_version = 2131230786;
        StringResourceIds.device_details_title = 2131231071;
        StringResourceIds.device_name = 2131230805;
        StringResourceIds.device_name_hint = 2131230806;
        StringResourceIds.device_proxy_configuration_disabled = 2131231402;
        StringResourceIds.device_proxy_configuration_enabled = 2131231401;
        StringResourceIds.device_proxy_configuration_successful = 2131231400;
        StringResourceIds.device_reset_command = 2131231416;
        StringResourceIds.device_wipe_command = 2131231417;
        StringResourceIds.disconnect = 2131230795;
        StringResourceIds.disconnected = 2131230784;
        StringResourceIds.disconnecting = 2131230785;
        // discovery_certificate_mismatch (2131230756), the concurrent pair (2131230955,
        // 2131230956), discovery_mismatch (2131230957) and discovery_generic_mismatch (2131231348)
        // are spread across the range. The concurrent mismatch holds the lower value of the pair.
        StringResourceIds.discovery_certificate_mismatch = 2131230756;
        StringResourceIds.discovery_concurrent_match = 2131230956;
        StringResourceIds.discovery_concurrent_mismatch = 2131230955;
        StringResourceIds.discovery_generic_mismatch = 2131231348;
        StringResourceIds.discovery_mismatch = 2131230957;
        // eas_username_title, eas_email_title and eas_password_title take 2131230960 to
        // 2131230962. The matching ipe_ titles take 2131230999, 2131231001 and 2131231002.
        StringResourceIds.eas_email_title = 2131230961;
        StringResourceIds.eas_password_title = 2131230962;
        StringResourceIds.eas_username_title = 2131230960;
        // The elm_ fields run from elm_success (2131231188) to elm_agent_version_extra_data
        // (2131231203). signed_agent_version_extra_data takes the next value, 2131231204.
        StringResourceIds.elm_agent_not_compatible_with_lower_mdm = 2131231198;
        StringResourceIds.elm_agent_version_extra_data = 2131231203;
        StringResourceIds.elm_error_internal = 2131231189;
        StringResourceIds.elm_error_internal_server = 2131231190;
        StringResourceIds.elm_error_invalid_license = 2131231191;
        StringResourceIds.elm_error_license_terminated = 2131231192;
        StringResourceIds.elm_error_network_disconnected = 2131231193;
        StringResourceIds.elm_error_network_general = 2131231194;
        StringResourceIds.elm_error_no_more_registration = 2131231195;
        StringResourceIds.elm_error_null_params = 2131231199;
        StringResourceIds.elm_error_unknown = 2131231197;
        StringResourceIds.elm_error_user_disagrees_license_agreement = 2131231200;
        StringResourceIds.elm_license_failed_desc = 2131231202;
        StringResourceIds.elm_license_failed_item = 2131231201;
        StringResourceIds.elm_network_problem = 2131231196;
        StringResourceIds.elm_success = 2131231188;
        StringResourceIds.encryption_external_storage_not_supported = 2131231159;
        StringResourceIds.encryption_general_error = 2131231157;
        StringResourceIds.encryption_internal_storage_not_supported = 2131231158;
        StringResourceIds.encryption_moto_warning = 2131231162;
        // enrolling (2131230789) is separate from installer_enrolling (2131231355) and
        // str_eventlog_enrolling (2131230875). The lowercase enrollment_text, enrollment_hint_text
        // and enrollment_button (2131231360 to 2131231362) do not share values with
        // EnrollmentText, EnrollmentHintText or EnrollButtonText.
        StringResourceIds.enrolling = 2131230789;
        StringResourceIds.enrollment_button = 2131231361;
        StringResourceIds.enrollment_hint_text = 2131231360;
        // enrollment_id_not_found is 2131230959, enrollment_method_mismatch 2131230958, and the
        // eas_ titles start directly after them at 2131230960.
        StringResourceIds.enrollment_id_not_found = 2131230959;
        StringResourceIds.enrollment_method_mismatch = 2131230958;
        StringResourceIds.enrollment_text = 2131231362;
        // entering_admin_mode and entering_user_mode take 2131231388 and 2131231389, after
        // service_foreground (2131231387).
        StringResourceIds.entering_admin_mode = 2131231388;
        StringResourceIds.entering_user_mode = 2131231389;
        StringResourceIds.error_not_enough_space = 2131231422;
        StringResourceIds.error_script_execution_failed = 2131231405;
        StringResourceIds.expires_on = 2131231471;
        StringResourceIds.external_storage = 2131231156;
        StringResourceIds.failed_to_install_apk = 2131231029;
        StringResourceIds.final_message = 2131231357;
        StringResourceIds.fingerprints = 2131231472;
        // The gcm_ fields fill 2131230924 to 2131230929, right after today and yesterday
        // (2131230922 and 2131230923). The str_eventlog_gcm_ fields sit lower, at 2131230904 to
        // 2131230907.
        StringResourceIds.gcm_account_missing = 2131230924;
        StringResourceIds.gcm_authentication_failed = 2131230926;
        StringResourceIds.gcm_invalid_parameter = 2131230925;
        StringResourceIds.gcm_invalid_sender = 2131230927;
        StringResourceIds.gcm_phone_registration_error = 2131230929;
        StringResourceIds.gcm_too_many_registrations = 2131230928;
        // The installer_ fields fill 2131231353 to 2131231356 in this order. final_message,
        // waiting_for_admin_message and btn_enable_admin continue to 2131231359.
        StringResourceIds.installer_download_enable_device_admin = 2131231353;
        StringResourceIds.installer_download_silent = 2131231354;
        StringResourceIds.installer_enrolling = 2131231355;
        StringResourceIds.installer_no_network_connection = 2131231356;
        StringResourceIds.integrity_scan_violation = 2131231447;
        StringResourceIds.internal_storage = 2131231155;
        StringResourceIds.invalid_locale = 2131231458;
        // The isa_ values run clear, establish, add, remove, perform and update baseline from
        // 2131231448 to 2131231453, then the two scan successes and init failure to 2131231456.
        // integrity_scan_violation (2131231447) comes just before, and sso_init_failure
        // (2131231457) just after.
        StringResourceIds.isa_baseline_scan_success = 2131231454;
        StringResourceIds.isa_failed_to_add_package = 2131231450;
        StringResourceIds.isa_failed_to_clear_baseline = 2131231448;
        StringResourceIds.isa_failed_to_establish_baseline = 2131231449;
        StringResourceIds.isa_failed_to_perform_scan = 2131231452;
        StringResourceIds.isa_failed_to_remove_package = 2131231451;
        StringResourceIds.isa_failed_to_update_baseline = 2131231453;
        StringResourceIds.isa_init_failure = 2131231456;
        StringResourceIds.isa_scan_success = 2131231455;
        StringResourceIds.issued_by = 2131231468;
        StringResourceIds.issued_on = 2131231470;
        StringResourceIds.issued_to = 2131231467;
        // kiosk_ and lockdown_ values interleave between 2131230938 and 2131230954. For example,
        // kiosk_menu_admin is 2131230944 right after lockdown_edit (2131230943),
        // lockdown_pkgnotfound is 2131230948 among the kiosk fields, and kiosk_menu_home is last
        // at 2131230954.
        StringResourceIds.kiosk_menu_admin = 2131230944;
        StringResourceIds.kiosk_menu_home = 2131230954;
        StringResourceIds.kiosk_menu_options = 2131230946;
        StringResourceIds.kiosk_menu_password = 2131230947;
        StringResourceIds.kiosk_menu_refresh = 2131230945;
        StringResourceIds.kiosk_phone_not_avail = 2131230949;
        // The klms_ errors follow the elm_ errors only in part. elm_error_internal (2131231189)
        // and klms_error_internal (2131231208) differ by 19, and that gap holds through
        // no_more_registration. For the unknown errors the gap is 18 (2131231197 versus
        // 2131231215), so neither set can be computed from the other.
        StringResourceIds.klms_error_internal = 2131231208;
        StringResourceIds.klms_error_internal_server = 2131231209;
        StringResourceIds.klms_error_invalid_license = 2131231210;
        StringResourceIds.klms_error_license_deactivated = 2131231218;
        StringResourceIds.klms_error_license_expired = 2131231219;
        StringResourceIds.klms_error_license_terminated = 2131231211;
        StringResourceIds.klms_error_network_disconnected = 2131231212;
        StringResourceIds.klms_error_network_general = 2131231213;
        StringResourceIds.klms_error_no_more_registration = 2131231214;
        StringResourceIds.klms_error_null_params = 2131231216;
        StringResourceIds.klms_error_quantity_exhausted = 2131231220;
        StringResourceIds.klms_error_unknown = 2131231215;
        StringResourceIds.klms_error_user_disagrees_license_agreement = 2131231217;
        StringResourceIds.klms_success = 2131231207;
        // license_is_not_activated (2131231286) follows the two webfilter_ fields (2131231284 and
        // 2131231285).
        StringResourceIds.license_is_not_activated = 2131231286;
        StringResourceIds.lockdown_alert_dialog_password = 2131230941;
        StringResourceIds.lockdown_alert_dialog_username = 2131230940;
        StringResourceIds.lockdown_app_name = 2131230938;
        StringResourceIds.lockdown_browser_conflict = 2131230939;
        StringResourceIds.lockdown_delete = 2131230942;
        StringResourceIds.lockdown_edit = 2131230943;
        StringResourceIds.lockdown_invalid_password = 2131230953;
        StringResourceIds.lockdown_password_dlg_title = 2131230952;
        StringResourceIds.lockdown_pkgnotfound = 2131230948;
        StringResourceIds.login_hint = 2131230822;
        StringResourceIds.login_label = 2131230823;
        // The malware alert fields (2131231261 to 2131231263) and the restore alert fields
        // (2131231268 to 2131231270) line up title, contents, remove_threat with a constant gap of
        // 7. No other pair of groups in the table is known to share that gap.
        StringResourceIds.malware_alert_contents = 2131231262;
        StringResourceIds.malware_alert_remove_threat = 2131231263;
        StringResourceIds.malware_alert_title = 2131231261;
        StringResourceIds.malware_detection_pending_action_description = 2131231265;
        StringResourceIds.malware_detection_pending_action_title = 2131231264;
        StringResourceIds.mc_message_deleted = 2131231133;
        StringResourceIds.mdm_xml_install_fail = 2131231258;
        StringResourceIds.mdm_xml_install_success = 2131231259;
        // menu_user_mode, menu_administrator_mode and menu_enable_device_admin take 2131231310 to
        // 2131231312.
        StringResourceIds.menu_administrator_mode = 2131231311;
        StringResourceIds.menu_enable_device_admin = 2131231312;
        StringResourceIds.menu_user_mode = 2131231310;
        StringResourceIds.message_center_title = 2131231069;
        StringResourceIds.message_title = 2131231070;
        // messagebox_title, messagebox_ok and messagebox_empty take 2131230790 to 2131230792, and
        // unknown follows at 2131230793.
        StringResourceIds.messagebox_empty = 2131230792;
        StringResourceIds.messagebox_ok = 2131230791;
        StringResourceIds.messagebox_title = 2131230790;
        StringResourceIds.navigation_panel_title = 2131231065;
        StringResourceIds.non_primary_user_not_supported = 2131230757;
        StringResourceIds.notification_list_empty = 2131231163;
        StringResourceIds.one_action_pending = 2131231364;
        StringResourceIds.organization = 2131231464;
        StringResourceIds.organization_unit = 2131231465;
        // password_cannot_be_empty starts a run at 2131231287. The password_requires_ fields fill
        // 2131231288 to 2131231293 (numbers, characters, alnum, special, symbols, complex), and
        // passwords_doesnt_match ends it at 2131231294.
        StringResourceIds.password_cannot_be_empty = 2131231287;
        // password_hint, password_title and password_label take 2131230819 to 2131230821, and
        // login_hint and login_label follow at 2131230822 and 2131230823.
        StringResourceIds.password_hint = 2131230819;
        StringResourceIds.password_label = 2131230821;
        StringResourceIds.password_requires_at_least_n_alnum_characters = 2131231290;
        StringResourceIds.password_requires_at_least_n_characters = 2131231289;
        StringResourceIds.password_requires_at_least_n_chars_and_be_complex = 2131231293;
        StringResourceIds.password_requires_at_least_n_numbers = 2131231288;
        StringResourceIds.password_requires_at_least_n_special_characters = 2131231291;
        StringResourceIds.password_requires_at_least_n_symbols = 2131231292;
        StringResourceIds.password_title = 2131230820;
        StringResourceIds.passwords_doesnt_match = 2131231294;
        // pending_actions_switch_to_admin_mode (2131231223) and pending_actions_title (2131231363)
        // are far apart. One_action_pending takes 2131231364, directly after the title.
        StringResourceIds.pending_actions_switch_to_admin_mode = 2131231223;
        StringResourceIds.pending_actions_title = 2131231363;
        StringResourceIds.pending_certificate_installation_detail = 2131231256;
        StringResourceIds.pending_certificate_installation_label = 2131231255;
        StringResourceIds.pending_credential_storage_password_details = 2131231253;
        StringResourceIds.pending_credential_storage_password_title = 2131231251;
        StringResourceIds.pending_credential_storage_unlock_details = 2131231254;
        // pending_klms_license and its description take 2131231205 and 2131231206. The
        // pending_license group takes 2131231184 to 2131231187, with update at 2131231186 below
        // descr_update at 2131231187.
        StringResourceIds.pending_klms_license = 2131231205;
        StringResourceIds.pending_klms_license_descr = 2131231206;
        StringResourceIds.pending_license = 2131231184;
        StringResourceIds.pending_license_descr = 2131231185;
        StringResourceIds.pending_license_descr_update = 2131231187;
        StringResourceIds.pending_license_update = 2131231186;
        StringResourceIds.processing = 2131231403;
        // pull_to_refresh (2131231129) is separate from the pull_to_refresh_ label fields. Those
        // take pull 2131231343, release 2131231344, refreshing 2131231345 and tap 2131231346, so
        // release and refreshing are in the opposite order from their assignment here.
        StringResourceIds.pull_to_refresh = 2131231129;
        StringResourceIds.pull_to_refresh_pull_label = 2131231343;
        StringResourceIds.pull_to_refresh_refreshing_label = 2131231345;
        StringResourceIds.pull_to_refresh_release_label = 2131231344;
        StringResourceIds.pull_to_refresh_tap_label = 2131231346;
        // The quarantine dialog fields fill 2131231277 to 2131231282 as title and contents pairs
        // for malware, restore and failure. The quarantine restore pending action pair sits lower,
        // at 2131231266 and 2131231267.
        StringResourceIds.quarantine_failure_dialog_contents = 2131231282;
        StringResourceIds.quarantine_failure_dialog_title = 2131231281;
        StringResourceIds.quarantine_malware_dialog_contents = 2131231278;
        StringResourceIds.quarantine_malware_dialog_title = 2131231277;
        StringResourceIds.quarantine_restore_dialog_contents = 2131231280;
        StringResourceIds.quarantine_restore_dialog_title = 2131231279;
        StringResourceIds.quarantine_restore_pending_action_description = 2131231267;
        StringResourceIds.quarantine_restore_pending_action_title = 2131231266;
        // The rc_ values run session_started 2131231313, terminated, soft_reset, power_off,
        // locked_device, then the missed session title and message up to 2131231319.
        StringResourceIds.rc_locked_device = 2131231317;
        StringResourceIds.rc_power_off = 2131231316;
        StringResourceIds.rc_session_missed_message = 2131231319;
        StringResourceIds.rc_session_missed_title = 2131231318;
        StringResourceIds.rc_session_started = 2131231313;
        StringResourceIds.rc_session_terminated = 2131231314;
        StringResourceIds.rc_soft_reset = 2131231315;
        StringResourceIds.refreshing = 2131231131;
        StringResourceIds.registration_hint = 2131230800;
        StringResourceIds.registration_title = 2131230798;
        StringResourceIds.release_to_refresh = 2131231130;
        // restore_alert_ fills 2131231268 to 2131231270 and restore_failed_dialog_ fills
        // 2131231271 to 2131231272. The unknown_sources_dialog_ fields start directly after, at
        // 2131231273.
        StringResourceIds.restore_alert_contents = 2131231269;
        StringResourceIds.restore_alert_remove_threat = 2131231270;
        StringResourceIds.restore_alert_title = 2131231268;
        StringResourceIds.restore_failed_dialog_contents = 2131231272;
        StringResourceIds.restore_failed_dialog_title = 2131231271;
        StringResourceIds.search_hint = 2131231073;
        StringResourceIds.security_certificate = 2131231460;
        StringResourceIds.serial_number = 2131231463;
        StringResourceIds.server_name = 2131230801;
        StringResourceIds.server_name_hint = 2131230802;
        StringResourceIds.service_foreground = 2131231387;
        StringResourceIds.settings = 2131231461;
        StringResourceIds.sha_fingerpring = 2131231473;
        StringResourceIds.signed_agent_version_extra_data = 2131231204;
        StringResourceIds.site_name = 2131230803;
        StringResourceIds.site_name_hint = 2131230804;
        // The ssl_ values are cant_verify_identity 2131231442, cert_expired 2131231443,
        // valid_from_date_in_future 2131231444, show_certificate 2131231445 and connect_failed
        // 2131231446. The container creation fields sit just below, at 2131231439 to 2131231441.
        StringResourceIds.ssl_cant_verify_identity = 2131231442;
        StringResourceIds.ssl_cert_expired = 2131231443;
        StringResourceIds.ssl_cert_valid_from_date_in_future = 2131231444;
        StringResourceIds.ssl_connect_failed = 2131231446;
        StringResourceIds.ssl_show_certificate = 2131231445;
        StringResourceIds.sso_init_failure = 2131231457;
        StringResourceIds.status_title = 2131230783;
        StringResourceIds.str_about_build = 2131230838;
        StringResourceIds.str_about_copyright = 2131230839;
        StringResourceIds.str_about_description = 2131230835;
        StringResourceIds.str_about_mdm = 2131230837;
        StringResourceIds.str_about_soti = 2131230840;
        StringResourceIds.str_about_version = 2131230836;
        StringResourceIds.str_app_cat_mandatory = 2131231335;
        StringResourceIds.str_app_shortcut_created = 2131230758;
        StringResourceIds.str_app_successfully_installed = 2131230759;
        // The str_btn fields are scattered: str_btn_change 2131230766, str_btnExportDebugReport
        // 2131230767, str_btn_app_catalog 2131230797, str_btn_connect 2131230807, then continue,
        // ok and cancel at 2131230824 to 2131230826.
        StringResourceIds.str_btnExportDebugReport = 2131230767;
        StringResourceIds.str_btn_app_catalog = 2131230797;
        StringResourceIds.str_btn_cancel = 2131230826;
        StringResourceIds.str_btn_change = 2131230766;
        StringResourceIds.str_btn_connect = 2131230807;
        StringResourceIds.str_btn_continue = 2131230824;
        StringResourceIds.str_btn_ok = 2131230825;
        StringResourceIds.str_call_policy_feature_not_supported = 2131230967;
        StringResourceIds.str_checkSdCard = 2131230815;
        StringResourceIds.str_clearDB = 2131230811;
        StringResourceIds.str_clearLog = 2131230812;
        StringResourceIds.str_command_not_supported = 2131230974;
        StringResourceIds.str_debug = 2131230930;
        StringResourceIds.str_decrypted = 2131231222;
        StringResourceIds.str_del = 2131230808;
        StringResourceIds.str_department = 2131231339;
        // The str_device_ fields fill 2131231320 to 2131231334, from model_format to
        // agent_version. The three connection-state ones are elsewhere: connected 2131231383,
        // disconnected 2131231384, connecting 2131231385.
        StringResourceIds.str_device_agent_status = 2131231331;
        StringResourceIds.str_device_agent_version = 2131231334;
        StringResourceIds.str_device_cellular = 2131231327;
        StringResourceIds.str_device_connected = 2131231383;
        StringResourceIds.str_device_connecting = 2131231385;
        StringResourceIds.str_device_disconnected = 2131231384;
        StringResourceIds.str_device_enrolled = 2131231323;
        StringResourceIds.str_device_enrollment_status = 2131231330;
        StringResourceIds.str_device_logs = 2131231329;
        StringResourceIds.str_device_management_status = 2131231325;
        StringResourceIds.str_device_mdm_version = 2131231332;
        StringResourceIds.str_device_model_format = 2131231320;
        StringResourceIds.str_device_network = 2131231326;
        StringResourceIds.str_device_not_enrolled = 2131231324;
        StringResourceIds.str_device_os_version_format = 2131231322;
        StringResourceIds.str_device_rc_version = 2131231333;
        StringResourceIds.str_device_storage_memory_format = 2131231321;
        StringResourceIds.str_device_wifi = 2131231328;
        StringResourceIds.str_do_you_want_to_delete_all_messages = 2131230772;
        StringResourceIds.str_do_you_want_to_delete_message = 2131230773;
        StringResourceIds.str_do_you_want_to_reenroll = 2131230771;
        StringResourceIds.str_download_error = 2131230843;
        StringResourceIds.str_download_progress_title = 2131230847;
        StringResourceIds.str_download_was_canceled = 2131230844;
        StringResourceIds.str_eap_feature_not_supported = 2131230975;
        // str_email (2131231380) and str_emamil (2131231337) are two separate fields 43 apart.
        // str_emamil sits between str_phone (2131231336) and str_employee_id (2131231338).
        StringResourceIds.str_email = 2131231380;
        StringResourceIds.str_email_desc_email_unknown = 2131230971;
        StringResourceIds.str_email_invalid_config_removed = 2131230972;
        StringResourceIds.str_emamil = 2131231337;
        StringResourceIds.str_employee_id = 2131231338;
        StringResourceIds.str_encrypted = 2131231221;
        StringResourceIds.str_enter_key = 2131230774;
        StringResourceIds.str_enter_value = 2131230775;
        // The str_err_ fields run from reading_net_interfaces (2131231426) to encrypt_wrong_state
        // (2131231435). The decrypt_wrong_state field holds 2131231434, one below its encrypt
        // counterpart.
        StringResourceIds.str_err_decrypt_wrong_state = 2131231434;
        StringResourceIds.str_err_encrypt_wrong_state = 2131231435;
        StringResourceIds.str_err_ipaddr_empty = 2131231428;
        StringResourceIds.str_err_null_net_info_interface = 2131231427;
        StringResourceIds.str_err_reading_net_interfaces = 2131231426;
        StringResourceIds.str_err_sdcard_decrypt_not_supported = 2131231432;
        StringResourceIds.str_err_sdcard_encrypt_failed = 2131231431;
        StringResourceIds.str_err_sdcard_generic = 2131231433;
        StringResourceIds.str_err_sdcard_not_mounted = 2131231430;
        StringResourceIds.str_err_wifi_disabled = 2131231429;
        // The str_error_ values are adding_shortcut 2131230933, removing_shortcut 2131230934,
        // invalid_params 2131230935, file_not_found 2131230936 and file_io 2131230937;
        // lockdown_app_name follows at 2131230938.
        StringResourceIds.str_error_adding_shortcut = 2131230933;
        StringResourceIds.str_error_file_io = 2131230937;
        StringResourceIds.str_error_file_not_found = 2131230936;
        StringResourceIds.str_error_invalid_params = 2131230935;
        StringResourceIds.str_error_removing_shortcut = 2131230934;
        // Most str_eventlog_action_ values lie between 2131230881 (wifi) and 2131230897
        // (unlock_not_allowed). Their order differs from this alphabetical one: auth is
        // 2131230885, lock 2131230887 and wipe 2131230889.
        StringResourceIds.str_eventlog_action_auth = 2131230885;
        StringResourceIds.str_eventlog_action_gps_off = 2131230893;
        StringResourceIds.str_eventlog_action_locate = 2131230890;
        StringResourceIds.str_eventlog_action_located_gps = 2131230891;
        StringResourceIds.str_eventlog_action_located_network = 2131230892;
        StringResourceIds.str_eventlog_action_location_timeout = 2131230895;
        StringResourceIds.str_eventlog_action_lock = 2131230887;
        StringResourceIds.str_eventlog_action_network_off = 2131230894;
        StringResourceIds.str_eventlog_action_reset_fail = 2131230896;
        StringResourceIds.str_eventlog_action_reset_password = 2131230886;
        StringResourceIds.str_eventlog_action_unlock = 2131230888;
        StringResourceIds.str_eventlog_action_unlock_not_allowed = 2131230897;
        StringResourceIds.str_eventlog_action_wifi = 2131230881;
        StringResourceIds.str_eventlog_action_wifi_fail = 2131230882;
        StringResourceIds.str_eventlog_action_wifi_hotspot_disable = 2131230884;
        StringResourceIds.str_eventlog_action_wifi_hotspot_enable = 2131230883;
        StringResourceIds.str_eventlog_action_wipe = 2131230889;
        // The str_eventlog_ connection states are connecting 2131230877, connected 2131230878 and
        // disconnected 2131230879. These are unrelated to connected (2131230788) or wifi_connected
        // (2131231301).
        StringResourceIds.str_eventlog_connected = 2131230878;
        StringResourceIds.str_eventlog_connecting = 2131230877;
        StringResourceIds.str_eventlog_disconnected = 2131230879;
        StringResourceIds.str_eventlog_download_app = 2131230880;
        StringResourceIds.str_eventlog_enc_policy_failed = 2131230902;
        StringResourceIds.str_eventlog_enrolled = 2131230876;
        StringResourceIds.str_eventlog_enrolling = 2131230875;
        StringResourceIds.str_eventlog_external_storage_needed = 2131230900;
        StringResourceIds.str_eventlog_filesync = 2131230903;
        StringResourceIds.str_eventlog_gcm_error = 2131230904;
        StringResourceIds.str_eventlog_gcm_message = 2131230905;
        StringResourceIds.str_eventlog_gcm_registered = 2131230906;
        StringResourceIds.str_eventlog_gcm_unregistered = 2131230907;
        StringResourceIds.str_eventlog_new_version_available = 2131230899;
        // str_eventlog_nitrodesk_error takes 2131230866, inside the str_server_err_ run between
        // method_mismatch (2131230865) and enrollment_passed (2131230867).
        StringResourceIds.str_eventlog_nitrodesk_error = 2131230866;
        StringResourceIds.str_eventlog_scheduled = 2131230898;
        StringResourceIds.str_eventlog_sec_policy_failed = 2131230901;
        StringResourceIds.str_eventlog_server = 2131230873;
        StringResourceIds.str_eventlog_sms_received = 2131230874;
        StringResourceIds.str_eventlog_vpn_policy_failed = 2131231057;
        StringResourceIds.str_exchange_desc_email_name_unknown = 2131230969;
        StringResourceIds.str_exchange_desc_email_unknown = 2131230970;
        StringResourceIds.str_exchange_feature_not_supported = 2131230968;
        StringResourceIds.str_file_encryption_not_supported = 2131230973;
        StringResourceIds.str_formatSdCard = 2131230818;
        StringResourceIds.str_infoDump = 2131230814;
        StringResourceIds.str_loading_description = 2131230846;
        StringResourceIds.str_managed_list_info = 2131230760;
        StringResourceIds.str_manual_reg = 2131230809;
        StringResourceIds.str_mountSdCard = 2131230816;
        StringResourceIds.str_no = 2131230765;
        StringResourceIds.str_no_description_available = 2131230845;
        StringResourceIds.str_package_name = 2131231340;
        // The password quality fields take 2131230915 to 2131230921 in the order alphabetic,
        // alphanumeric, numeric, something, complex_chars, smartcard, unspecified.
        StringResourceIds.str_password_quality_alphabetic = 2131230915;
        StringResourceIds.str_password_quality_alphanumeric = 2131230916;
        StringResourceIds.str_password_quality_complex_chars = 2131230919;
        StringResourceIds.str_password_quality_numeric = 2131230917;
        StringResourceIds.str_password_quality_smartcard = 2131230920;
        StringResourceIds.str_password_quality_something = 2131230918;
        StringResourceIds.str_password_quality_unspecified = 2131230921;
        // The password dialog fields fill 2131230908 to 2131230914, with the policy title first,
        // then the expiring, expired and change titles, then the three policy content fields.
        StringResourceIds.str_passwordchangedialog_title = 2131230911;
        StringResourceIds.str_passwordexpireddialog_title = 2131230910;
        StringResourceIds.str_passwordexpiringdialog_title = 2131230909;
        StringResourceIds.str_passwordpolicydialog_content = 2131230912;
        StringResourceIds.str_passwordpolicydialog_content_length = 2131230913;
        StringResourceIds.str_passwordpolicydialog_content_type = 2131230914;
        StringResourceIds.str_passwordpolicydialog_title = 2131230908;
        // str_pending_actions_require_attn (2131231386) lies outside the str_pending_ policy run,
        // which spans 2131231164 to 2131231183.
        StringResourceIds.str_pending_actions_require_attn = 2131231386;
        StringResourceIds.str_pending_application_uninstallation_required = 2131231178;
        StringResourceIds.str_pending_application_uninstallation_required_description = 2131231179;
        StringResourceIds.str_pending_device_admin_already_activated = 2131231175;
        StringResourceIds.str_pending_device_admin_policy = 2131231173;
        StringResourceIds.str_pending_device_admin_policy_descr = 2131231174;
        StringResourceIds.str_pending_ds_authentication_required = 2131231176;
        StringResourceIds.str_pending_ds_authentication_required_description = 2131231177;
        StringResourceIds.str_pending_eas_policy = 2131231169;
        StringResourceIds.str_pending_eas_policy_descr = 2131231170;
        StringResourceIds.str_pending_email_policy = 2131231167;
        StringResourceIds.str_pending_email_policy_descr = 2131231168;
        // str_pending_encryption_policy is 2131231165, but its internal and external descriptions
        // are 2131231171 and 2131231172, after the email and eas pairs.
        StringResourceIds.str_pending_encryption_policy = 2131231165;
        StringResourceIds.str_pending_encryption_policy_external_descr = 2131231172;
        StringResourceIds.str_pending_encryption_policy_internal_descr = 2131231171;
        StringResourceIds.str_pending_generic_lockdown_config_required_description = 2131231181;
        StringResourceIds.str_pending_generic_lockdown_config_required_title = 2131231180;
        StringResourceIds.str_pending_generic_lockdown_post_jelly_bean_description = 2131231183;
        StringResourceIds.str_pending_generic_lockdown_pre_jelly_bean_description = 2131231182;
        StringResourceIds.str_pending_password_policy = 2131231164;
        StringResourceIds.str_pending_vpn_policy = 2131231166;
        StringResourceIds.str_phone = 2131231336;
        // The str_server_err_ fields run from ok at 2131230848 to bad_response at 2131230872. One
        // value in that span, 2131230866, belongs to another field, and str_eventlog_server
        // continues at 2131230873.
        StringResourceIds.str_server_err_auth_deffered = 2131230869;
        StringResourceIds.str_server_err_auth_failed = 2131230854;
        StringResourceIds.str_server_err_auth_refused = 2131230862;
        StringResourceIds.str_server_err_auth_required = 2131230868;
        StringResourceIds.str_server_err_auth_simple_failed = 2131230863;
        StringResourceIds.str_server_err_bad_password = 2131230861;
        StringResourceIds.str_server_err_bad_response = 2131230872;
        StringResourceIds.str_server_err_bad_snapshot = 2131230857;
        StringResourceIds.str_server_err_change_pass_failed = 2131230860;
        StringResourceIds.str_server_err_db_error = 2131230870;
        StringResourceIds.str_server_err_device_disabled = 2131230851;
        StringResourceIds.str_server_err_dublicate_id = 2131230849;
        // str_server_err_dummy is the one str_server_err_ field outside that run. Its value
        // 2131231138 sits between str_tc_title (2131231137) and tc_policy_pending (2131231139).
        StringResourceIds.str_server_err_dummy = 2131231138;
        StringResourceIds.str_server_err_enrollment_failed = 2131230864;
        StringResourceIds.str_server_err_enrollment_passed = 2131230867;
        StringResourceIds.str_server_err_invalid_version = 2131230850;
        StringResourceIds.str_server_err_license_error = 2131230852;
        StringResourceIds.str_server_err_method_mismatch = 2131230865;
        StringResourceIds.str_server_err_ok = 2131230848;
        StringResourceIds.str_server_err_pass_expired = 2131230859;
        StringResourceIds.str_server_err_pass_expiring = 2131230858;
        StringResourceIds.str_server_err_unknown_class = 2131230871;
        StringResourceIds.str_server_err_upgrade_agent_not_found = 2131230855;
        StringResourceIds.str_server_err_wrong_os_version = 2131230856;
        StringResourceIds.str_server_err_wrong_site = 2131230853;
        StringResourceIds.str_shareSdCard = 2131230817;
        StringResourceIds.str_status = 2131230810;
        StringResourceIds.str_storage_decryption_dialog_content = 2131230951;
        StringResourceIds.str_storage_decryption_dialog_title = 2131230950;
        StringResourceIds.str_support_details = 2131231378;
        // The str_tab_ values go home 2131230827, log, cm, setting, app_catalog, then about
        // 2131230832, an order different from the alphabetical one used here.
        StringResourceIds.str_tab_about = 2131230832;
        StringResourceIds.str_tab_app_catalog = 2131230831;
        StringResourceIds.str_tab_cm = 2131230829;
        StringResourceIds.str_tab_home = 2131230827;
        StringResourceIds.str_tab_log = 2131230828;
        StringResourceIds.str_tab_setting = 2131230830;
        // The str_tc_ values go accept 2131231134, reject 2131231135, check 2131231136 and title
        // 2131231137. The separate tc_ fields take 2131231139 to 2131231147.
        StringResourceIds.str_tc_accept = 2131231134;
        StringResourceIds.str_tc_check = 2131231136;
        StringResourceIds.str_tc_reject = 2131231135;
        StringResourceIds.str_tc_title = 2131231137;
        StringResourceIds.str_telephone = 2131231379;
        StringResourceIds.str_terms_and_conditions = 2131231381;
        // The three str_toastExportDebugReport_ values run Success 2131230768, Failed 2131230769
        // and Processing 2131230770, starting right after str_btnExportDebugReport (2131230767).
        StringResourceIds.str_toastExportDebugReport_Failed = 2131230769;
        StringResourceIds.str_toastExportDebugReport_Processing = 2131230770;
        StringResourceIds.str_toastExportDebugReport_Success = 2131230768;
        // The str_toast_disable_ fields fill 2131231226 to 2131231245. Some bt fields are not
        // contiguous: str_toast_disable_bt is 2131231226, but the other bt fields are 2131231239
        // to 2131231242.
        StringResourceIds.str_toast_disable_background_data = 2131231231;
        StringResourceIds.str_toast_disable_bt = 2131231226;
        StringResourceIds.str_toast_disable_bt_audio_calls = 2131231242;
        StringResourceIds.str_toast_disable_bt_desktop_connectivity = 2131231241;
        StringResourceIds.str_toast_disable_bt_discovery_changes = 2131231239;
        StringResourceIds.str_toast_disable_bt_pairing = 2131231240;
        StringResourceIds.str_toast_disable_clipboard = 2131231245;
        StringResourceIds.str_toast_disable_google_backup = 2131231233;
        StringResourceIds.str_toast_disable_mass_storage = 2131231236;
        StringResourceIds.str_toast_disable_mobile_data = 2131231232;
        StringResourceIds.str_toast_disable_mock_locations = 2131231234;
        StringResourceIds.str_toast_disable_nfc = 2131231228;
        StringResourceIds.str_toast_disable_roaming_data = 2131231229;
        StringResourceIds.str_toast_disable_roaming_sync = 2131231230;
        StringResourceIds.str_toast_disable_sdcard_access = 2131231235;
        StringResourceIds.str_toast_disable_unknown_sources = 2131231237;
        StringResourceIds.str_toast_disable_usb_debugging = 2131231238;
        StringResourceIds.str_toast_disable_wifi = 2131231227;
        StringResourceIds.str_toast_disable_wifi_profile_changes = 2131231244;
        StringResourceIds.str_toast_disable_wifi_profiles = 2131231243;
        // str_toast_download_app (2131230841) and str_toast_download_started (2131230842) are
        // adjacent, while str_toast_download_failed is 2131231347.
        StringResourceIds.str_toast_download_app = 2131230841;
        StringResourceIds.str_toast_download_failed = 2131231347;
        StringResourceIds.str_toast_download_started = 2131230842;
        // enforce_wifi_min_security (2131231246) and persists_gps_location (2131231247) continue
        // the toast run directly after str_toast_disable_clipboard (2131231245).
        StringResourceIds.str_toast_enforce_wifi_min_security = 2131231246;
        StringResourceIds.str_toast_persists_gps_location = 2131231247;
        StringResourceIds.str_uninstallApp = 2131230813;
        StringResourceIds.str_uninstallMsg = 2131230763;
        StringResourceIds.str_uninstall_agent = 2131230931;
        StringResourceIds.str_welcome_pin = 2131230834;
        StringResourceIds.str_yes = 2131230764;
        StringResourceIds.support_title = 2131231072;
        StringResourceIds.switch_from_schedule_mode_to_persistent_mode = 2131231459;
        StringResourceIds.system_storage = 2131231154;
        // The tc_ values run policy_pending 2131231139, alert_dismiss, alert_show_tc,
        // accept_to_continue, content_fetch_error, removed_dialog_text, reject_dialog,
        // status_accepted, and end with no_connection at 2131231147.
        StringResourceIds.tc_accept_to_continue = 2131231142;
        StringResourceIds.tc_alert_dismiss = 2131231140;
        StringResourceIds.tc_alert_show_tc = 2131231141;
        StringResourceIds.tc_content_fetch_error = 2131231143;
        StringResourceIds.tc_no_connection = 2131231147;
        StringResourceIds.tc_policy_pending = 2131231139;
        StringResourceIds.tc_reject_dialog = 2131231145;
        StringResourceIds.tc_removed_dialog_text = 2131231144;
        StringResourceIds.tc_status_accepted = 2131231146;
        // title_change_device_password, txt_change_device_password and txt_confirm_device_password
        // take 2131231295 to 2131231297, right after passwords_doesnt_match.
        StringResourceIds.title_change_device_password = 2131231295;
        StringResourceIds.title_decrypt = 2131231152;
        StringResourceIds.title_encrypt = 2131231149;
        // today takes 2131230922 and yesterday takes 2131230923, though they are declared far
        // apart.
        StringResourceIds.today = 2131230922;
        StringResourceIds.txt_change_device_password = 2131231296;
        StringResourceIds.txt_confirm_device_password = 2131231297;
        StringResourceIds.unable_to_connect_to_ds = 2131231376;
        StringResourceIds.unenrolled_by_admin = 2131231407;
        StringResourceIds.uninstall = 2131230755;
        // unknown (2131230793) is not linked to unknown_market_app_name (2131231409) or the
        // unknownMarket fields.
        StringResourceIds.unknown = 2131230793;
        StringResourceIds.unknownMarketCancelBtn = 2131231412;
        StringResourceIds.unknownMarketLine1 = 2131231410;
        StringResourceIds.unknownMarketLine2 = 2131231411;
        StringResourceIds.unknownMarketSettingsBtn = 2131231413;
        StringResourceIds.unknownMarketTimeOutMessage = 2131231415;
        // The unknown_sources_dialog_ values are title 2131231273, contents 2131231274,
        // settings_button 2131231275 and settings_cancel 2131231276, which differs from their
        // order here.
        StringResourceIds.unknown_sources_dialog_contents = 2131231274;
        StringResourceIds.unknown_sources_dialog_settings_button = 2131231275;
        StringResourceIds.unknown_sources_dialog_settings_cancel = 2131231276;
        StringResourceIds.unknown_sources_dialog_title = 2131231273;
        StringResourceIds.unlocking_credential_storage = 2131231252;
        StringResourceIds.validity = 2131231469;
        StringResourceIds.verify_battery = 2131231151;
        // The volume_ values are reset_okay 2131230776, reset_failed 2131230777, unmounting
        // 2131230778, mounting 2131230779 and formatting 2131230780. device_admin_title follows at
        // 2131230781.
        StringResourceIds.volume_formatting = 2131230780;
        StringResourceIds.volume_mounting = 2131230779;
        StringResourceIds.volume_reset_failed = 2131230777;
        StringResourceIds.volume_reset_okay = 2131230776;
        StringResourceIds.volume_unmounting = 2131230778;
        StringResourceIds.waiting_for_admin_message = 2131231358;
        StringResourceIds.webfilter_browser_not_installed = 2131231284;
        StringResourceIds.webfilter_license_activation_failed = 2131231285;
        // The wifi_ dialog fields fill 2131231298 to 2131231309, from wifi_dlg_title to
        // wifi_not_supported. In value order the status fields (secured, open, connected, saved)
        // come before scan, add_network and the captions.
        StringResourceIds.wifi_add_network = 2131231304;
        StringResourceIds.wifi_caption_network_name = 2131231305;
        StringResourceIds.wifi_caption_network_security = 2131231306;
        StringResourceIds.wifi_caption_password = 2131231307;
        StringResourceIds.wifi_caption_show_password = 2131231308;
        StringResourceIds.wifi_connected = 2131231301;
        StringResourceIds.wifi_dlg_title = 2131231298;
        StringResourceIds.wifi_not_supported = 2131231309;
        StringResourceIds.wifi_open = 2131231300;
        // wifi_proxy_configuration_ values are successful 2131231396, failed 2131231397, created
        // 2131231398 and updated 2131231399. device_proxy_configuration_successful, enabled and
        // disabled continue from 2131231400 to 2131231402.
        StringResourceIds.wifi_proxy_configuration_created = 2131231398;
        StringResourceIds.wifi_proxy_configuration_failed = 2131231397;
        StringResourceIds.wifi_proxy_configuration_successful = 2131231396;
        StringResourceIds.wifi_proxy_configuration_updated = 2131231399;
        StringResourceIds.wifi_saved = 2131231302;
        StringResourceIds.wifi_scan = 2131231303;
        StringResourceIds.wifi_secured = 2131231299;
        // The last store in the block, giving yesterday 2131230923. After the block returns, every
        // field holds the value shown, and it keeps that value unless some other code writes to
        // the field, since none is final.
        StringResourceIds.yesterday = 2131230923;
    }
}
