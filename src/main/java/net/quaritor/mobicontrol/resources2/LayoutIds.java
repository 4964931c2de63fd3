/*
 * Holds 70 named integer constants with no behavior, covering every value from 2130903040 to
 * 2130903109 exactly once. Declaration order does not follow value order, so no field's value can
 * be worked out from its position, and each must be read by name. Like the other classes in this
 * package, the fields are static but not final.
 */
package net.quaritor.mobicontrol.resources2;

public final class LayoutIds {

    /**
     * The fields down to screenshot_view are in no numeric order. For example, enrollment is
     * 2130903056, between eas_password_dlg at 2130903055 and event_log_activity at 2130903057, and
     * those two are declared far apart.
     */
    public static int enrollment = 2130903056;
    public static int app_catalog_list_item = 2130903040;
    public static int pull_view = 2130903095;
    public static int message_list_item = 2130903088;
    public static int notifications_list = 2130903090;
    public static int script = 2130903098;
    public static int user_trust_dialog = 2130903105;
    public static int content = 2130903042;
    public static int device_configuration_list_section = 2130903052;
    public static int device_configuration_list_item = 2130903051;
    public static int device_configuration_list_header = 2130903050;
    public static int pcp_main = 2130903092;
    public static int spinner_item = 2130903099;
    public static int eas_password_dlg = 2130903055;
    public static int tnc_activity = 2130903102;
    public static int dialog_activity = 2130903054;
    public static int wifi_ap_configuration_dialog = 2130903107;
    public static int wifi_ap_item = 2130903108;
    public static int wifi_ap_list = 2130903109;
    public static int failed_password_dialog = 2130903058;
    public static int unknown_market = 2130903104;
    public static int debug = 2130903048;
    public static int log = 2130903084;
    public static int screenshot_view = 2130903097;
    /**
     * From here to the end the values rise in declaration order, skipping numbers already taken
     * above. For instance, debug at 2130903048 fills the gap between
     * credential_storage_password_dialog (2130903047) and debug_database_list_item (2130903049).
     */
    public static int app_catalog_tabs_indicator = 2130903041;
    public static int content_library_row_directory = 2130903043;
    public static int content_library_row_file = 2130903044;
    public static int content_library_row_header = 2130903045;
    public static int content_library_row_version = 2130903046;
    public static int credential_storage_password_dialog = 2130903047;
    public static int debug_database_list_item = 2130903049;
    public static int device_password_dialog = 2130903053;
    public static int event_log_activity = 2130903057;
    public static int fragment_application_catalog = 2130903059;
    public static int fragment_application_catalog_details = 2130903060;
    public static int fragment_application_catalog_setting = 2130903061;
    public static int fragment_content_management = 2130903062;
    public static int fragment_content_management_details = 2130903063;
    public static int fragment_content_management_setting = 2130903064;
    public static int fragment_content_management_versions = 2130903065;
    public static int fragment_device_details = 2130903066;
    public static int fragment_event_log = 2130903067;
    public static int fragment_message_center = 2130903068;
    public static int fragment_message_details = 2130903069;
    public static int fragment_support = 2130903070;
    public static int ipe_password_dlg = 2130903071;
    public static int kb_alert_dialog_progress = 2130903072;
    public static int kb_progress_dialog = 2130903073;
    public static int kiosk_administrator_password_dialog = 2130903074;
    public static int kiosk_userweb = 2130903075;
    /**
     * list_item and its four variants are consecutive, 2130903076 to 2130903080.
     */
    public static int list_item = 2130903076;
    public static int list_item_badged = 2130903077;
    public static int list_item_multiple_choice = 2130903078;
    public static int list_item_simple_1 = 2130903079;
    public static int list_item_single_choice = 2130903080;
    public static int listview_icon_with_sash = 2130903081;
    public static int listview_icon_with_sash_app_cat = 2130903082;
    public static int lockdown_http_auth_dialog = 2130903083;
    public static int log_event = 2130903085;
    public static int login_password_dialog = 2130903086;
    /**
     * ViewIds has its own menu field with 2131624128, so LayoutIds.menu (2130903087) and
     * ViewIds.menu are different values.
     */
    public static int menu = 2130903087;
    public static int messagebox_dialog = 2130903089;
    public static int password_dialog = 2130903091;
    public static int policy_notification_rowlayout = 2130903093;
    public static int popup_menu_item = 2130903094;
    public static int refresh_view = 2130903096;
    public static int splash = 2130903100;
    public static int tc_dialog = 2130903101;
    public static int two_fields_dialog = 2130903103;
    public static int wait_admin_dialog = 2130903106;
}
