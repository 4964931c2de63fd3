/*
 * Holds 259 named integer constants and no behavior, and together they cover every value from
 * 2131623936 to 2131624194 exactly once, so no two fields share a value. Fields are declared in
 * clusters rather than in value order, so a value can't be found from a field's position and each
 * must be read by name. The fields are static but not final, so none can be a switch case label.
 * Several names repeat names in DrawableIds or LayoutIds but carry different values.
 */
package net.quaritor.mobicontrol.resources2;

public final class ViewIds {

    /**
     * The six Enrollment fields are consecutive, 2131624008 to 2131624013, in declaration order.
     * The next value, 2131624014, belongs to event_log_fragment further down.
     */
    public static int EnrollmentHint = 2131624008;
    public static int EnrollmentIdField = 2131624009;
    public static int EnrollmentSiteName = 2131624010;
    public static int EnrollmentDeviceClass = 2131624011;
    public static int EnrollmentBtn = 2131624012;
    public static int EnrollmentStatus = 2131624013;
    public static int text = 2131624015;
    public static int tab_1 = 2131624016;
    public static int tab_2 = 2131624017;
    /**
     * ac_details takes 2131624019. The value between it and tab_2 (2131624017), which is
     * 2131624018, belongs to lockableScrollView.
     */
    public static int ac_details = 2131624019;
    public static int ac_sort_list_title = 2131624030;
    public static int ac_sort_list = 2131624031;
    public static int ac_filter_list_title = 2131624032;
    public static int ac_filter_list = 2131624033;
    /**
     * downloaded_count is declared last of the three but holds the lowest value, 2131624034, so
     * the values rise downloaded, queued, filtered rather than in declaration order.
     */
    public static int queued_count = 2131624035;
    public static int filtered_count = 2131624036;
    public static int downloaded_count = 2131624034;
    public static int wifi_ap_name = 2131624187;
    public static int wifi_ap_status = 2131624188;
    /**
     * These fields sit at the top of the range. adminmode, at 2131624194, is the largest value in
     * the class, and refresh (2131624192) falls between admin (2131624191) and usermode
     * (2131624193).
     */
    public static int admin = 2131624191;
    public static int usermode = 2131624193;
    public static int adminmode = 2131624194;
    public static int refresh = 2131624192;
    public static int menu_event_log = 2131624190;
    public static int selectionIndicator = 2131623942;
    public static int DeviceDetails = 2131623986;
    public static int vendor_name = 2131623937;
    /**
     * friendlyName holds 2131623936, the smallest value in the class. vendor_name, fileName,
     * version and downloadButton follow at 2131623937 to 2131623940.
     */
    public static int friendlyName = 2131623936;
    public static int fileName = 2131623938;
    public static int version = 2131623939;
    public static int downloadButton = 2131623940;
    public static int slide_button_red_badge = 2131623947;
    public static int btn_slide = 2131623946;
    public static int divider = 2131623991;
    public static int main_action_bar = 2131623945;
    /**
     * title_settings_button (2131623951) is declared first, but it sits inside the run that starts
     * with toolbar_notification_div at 2131623948 and ends with title_search_text at 2131623955.
     */
    public static int title_settings_button = 2131623951;
    public static int toolbar_notification_div = 2131623948;
    public static int title = 2131623949;
    public static int toolbar_notification_div_right = 2131623950;
    public static int title_search_button = 2131623952;
    public static int search_bar = 2131623953;
    public static int title_search_back_button = 2131623954;
    public static int title_search_text = 2131623955;
    public static int cm_notification = 2131624112;
    public static int cm_notification_text = 2131624113;
    public static int cm_file_icon = 2131624111;
    /**
     * cm_folder_name through cm_version_date are ten consecutive values, 2131623958 to 2131623967,
     * and this run includes progress at 2131623963.
     */
    public static int cm_folder_name = 2131623958;
    public static int cm_folder_total_files = 2131623959;
    public static int cm_folder_new_files = 2131623960;
    public static int cm_file_name = 2131623961;
    public static int cm_file_description = 2131623962;
    public static int progress = 2131623963;
    public static int cm_info_img = 2131623964;
    public static int cm_version = 2131623965;
    public static int cm_version_selected = 2131623966;
    public static int cm_version_date = 2131623967;
    public static int device_password_warning = 2131623993;
    /**
     * Each eas block field holds the value just below the field it names: eas_email_block
     * 2131623995 and eas_email 2131623996, eas_username_block 2131623997 and eas_username
     * 2131623998, eas_password_block 2131623999 and eas_password 2131624000. eas_dialog_block, at
     * 2131623994, is the lowest of the group.
     */
    public static int eas_username_block = 2131623997;
    public static int eas_password_block = 2131623999;
    public static int eas_email_block = 2131623995;
    public static int eas_dialog_block = 2131623994;
    public static int eas_username = 2131623998;
    public static int eas_password = 2131624000;
    public static int eas_email = 2131623996;
    public static int eas_show_pwd = 2131624001;
    public static int eas_ok_button = 2131624002;
    public static int enrollment_scroll = 2131624006;
    public static int mobiLogo = 2131624007;
    public static int eas_progress_bar = 2131624004;
    public static int eas_progress_block = 2131624003;
    public static int event_log_fragment = 2131624014;
    public static int myScrollView = 2131624129;
    public static int lockableScrollView = 2131624018;
    public static int description = 2131624027;
    public static int screenshotProgressBar = 2131624025;
    public static int configureTitle = 2131624022;
    public static int configureMessage = 2131624023;
    public static int configureButton = 2131624024;
    public static int rowEntry = 2131624020;
    public static int rowConfigure = 2131624021;
    public static int viewPager = 2131624026;
    /**
     * The ipe fields use the same block-then-field pairing, starting from ipe_dialog_block at
     * 2131624082. It runs from ipe_email_block 2131624083 and ipe_email 2131624084 up to
     * ipe_password_out_block 2131624093 and ipe_password_out 2131624094.
     */
    public static int ipe_username_block = 2131624085;
    public static int ipe_password_block = 2131624087;
    public static int ipe_email_block = 2131624083;
    public static int ipe_username_password_out_block = 2131624090;
    public static int ipe_separate_out_credentials = 2131624089;
    public static int ipe_username = 2131624086;
    public static int ipe_password = 2131624088;
    public static int ipe_email = 2131624084;
    public static int ipe_username_out_block = 2131624091;
    public static int ipe_password_out_block = 2131624093;
    public static int ipe_username_out = 2131624092;
    public static int ipe_password_out = 2131624094;
    public static int ipe_show_pwd = 2131624095;
    public static int ipe_ok_button = 2131624096;
    public static int ipe_dialog_block = 2131624082;
    public static int ipe_progress_bar = 2131624098;
    public static int ipe_progress_block = 2131624097;
    public static int progress_percent = 2131624099;
    public static int progress_number = 2131624100;
    /**
     * passworddialog and password are separate fields, 2131624103 and 2131624104. body, declared
     * near the end, takes 2131624101, the value just below message.
     */
    public static int message = 2131624102;
    public static int password = 2131624104;
    public static int passworddialog = 2131624103;
    public static int notification_area = 2131624105;
    public static int file_progress_bar = 2131624054;
    public static int list_item_entry_drawable = 2131624107;
    public static int list_item_entry_title = 2131624108;
    public static int list_item_grey_badge = 2131624109;
    public static int webview = 2131624106;
    public static int cm_icon_frame = 2131624110;
    public static int event_log_icon = 2131624120;
    public static int text_view_time = 2131624121;
    public static int text_view_message = 2131624122;
    /**
     * LinearLayout06 and LinearLayout04 differ from linearLayout1 and linearLayout2 only in case,
     * and Java treats all four as distinct fields, holding 2131624123, 2131624125, 2131623977 and
     * 2131624163.
     */
    public static int LinearLayout06 = 2131624123;
    public static int txtLogin = 2131624124;
    public static int LinearLayout04 = 2131624125;
    public static int menuLayout = 2131624126;
    public static int menu_title = 2131624127;
    /**
     * menu here is 2131624128, while LayoutIds.menu is 2130903087, so the class qualifier decides
     * which one a caller gets.
     */
    public static int menu = 2131624128;
    public static int myselector = 2131624189;
    public static int top = 2131624130;
    public static int wifi_icon = 2131624186;
    public static int wifi_config_ok_button = 2131624185;
    public static int message_text = 2131624131;
    public static int flipper = 2131624135;
    public static int message_date = 2131624132;
    /**
     * dialog_two_fields (2131624162) through editText2 (2131624167) are consecutive by value, but
     * linearLayout2 at 2131624163 is declared after textView1 and editText1.
     */
    public static int dialog_two_fields = 2131624162;
    public static int textView1 = 2131624164;
    public static int linearLayout1 = 2131623977;
    public static int editText1 = 2131624165;
    public static int linearLayout2 = 2131624163;
    public static int textView2 = 2131624166;
    public static int editText2 = 2131624167;
    /**
     * The tnc and tc fields run from tc_heading at 2131624150 to tnc_reject_button at 2131624161.
     * tc_check (2131624152) is declared at the end of the class, tnc_title_textview sits below
     * tnc_content_textview, and tc_progress sits below tnc_checkbox.
     */
    public static int tnc_content_textview = 2131624155;
    public static int tnc_title_textview = 2131624154;
    public static int tnc_checkbox = 2131624157;
    public static int tc_progress = 2131624156;
    public static int tc_buttons = 2131624158;
    public static int line_separator = 2131624159;
    public static int tnc_accept_button = 2131624160;
    public static int tnc_reject_button = 2131624161;
    public static int btn_tc_accept = 2131624153;
    public static int tc_link = 2131624151;
    public static int tc_heading = 2131624150;
    public static int document_title = 2131624040;
    public static int file_details_panel = 2131624038;
    public static int document_icon = 2131624039;
    public static int document_download_btn = 2131624042;
    public static int document_open_btn = 2131624041;
    public static int document_expired = 2131624043;
    public static int version_button = 2131624055;
    public static int no_file_panel = 2131624056;
    public static int version_panel = 2131624052;
    public static int cm_details = 2131624037;
    public static int cm_settings = 2131624057;
    /**
     * The seven data fields from cm_description_data to cm_download_method_data are consecutive,
     * 2131624045 to 2131624051. cm_version_data skips one to 2131624053 because version_panel
     * holds 2131624052.
     */
    public static int cm_description_data = 2131624045;
    public static int cm_size_data = 2131624046;
    public static int cm_modified_data = 2131624047;
    public static int cm_category_data = 2131624048;
    public static int cm_not_before_data = 2131624049;
    public static int cm_not_after_data = 2131624050;
    public static int cm_download_method_data = 2131624051;
    public static int cm_version_data = 2131624053;
    /**
     * cm_action_list_title through event_list are seven consecutive values, 2131624058 to
     * 2131624064.
     */
    public static int cm_action_list_title = 2131624058;
    public static int cm_action_list = 2131624059;
    public static int cm_sort_list_title = 2131624060;
    public static int cm_sort_list = 2131624061;
    public static int cm_filter_list_title = 2131624062;
    public static int cm_filter_list = 2131624063;
    public static int event_list = 2131624064;
    /**
     * message_body, message_date_time and message_details_panel are declared in reverse value
     * order: 2131624068, 2131624067 and 2131624066.
     */
    public static int message_body = 2131624068;
    public static int pull_arrow = 2131624146;
    public static int pull_text = 2131624147;
    public static int message_date_time = 2131624067;
    public static int message_details_panel = 2131624066;
    /**
     * soti here is 2131624142, unlike DrawableIds.soti at 2130837666. action_name, label and
     * action_desc follow at 2131624143 to 2131624145.
     */
    public static int soti = 2131624142;
    public static int action_name = 2131624143;
    public static int label = 2131624144;
    public static int action_desc = 2131624145;
    public static int image = 2131624148;
    public static int edit_script = 2131624149;
    public static int no_message_panel = 2131624069;
    public static int support_no_image_provided_section = 2131624070;
    /**
     * support_company_name through support_tnc_clickable are ten consecutive values, 2131624072 to
     * 2131624081. support_company_image, declared lower down, is 2131623985, far outside this run.
     */
    public static int support_company_name = 2131624072;
    public static int support_details_section = 2131624073;
    public static int support_phone_item = 2131624074;
    public static int support_telno_clickable = 2131624075;
    public static int support_email_item = 2131624076;
    public static int support_email_clickable = 2131624077;
    public static int support_other_section = 2131624078;
    public static int support_tnc_row = 2131624079;
    public static int support_tnc_title = 2131624080;
    public static int support_tnc_clickable = 2131624081;
    public static int mainLayout = 2131624118;
    /**
     * txtDevicePassword (2131623992) closes a run that starts with rowtext at 2131623984. The run
     * also holds DeviceDetails at 2131623986, device_name at 2131623987, device_model and
     * os_version at 2131623988 and 2131623989, and divider at 2131623991.
     */
    public static int txtDevicePassword = 2131623992;
    public static int device_model = 2131623988;
    public static int os_version = 2131623989;
    public static int support_company_image = 2131623985;
    public static int device_name = 2131623987;
    public static int itemValue = 2131623990;
    public static int rowtext = 2131623984;
    public static int app = 2131623943;
    /**
     * These six fields are declared in a different order from their values. The values rise
     * mdm_spinner, rc_spinner, btnSwitch, linearLayoutSDCard, spinnerSDCard, sdCardSwitch, from
     * 2131623978 to 2131623983.
     */
    public static int sdCardSwitch = 2131623983;
    public static int spinnerSDCard = 2131623982;
    public static int linearLayoutSDCard = 2131623981;
    public static int mdm_spinner = 2131623978;
    public static int rc_spinner = 2131623979;
    public static int btnSwitch = 2131623980;
    /**
     * The wifi values rise wifi_network_name (2131624177), wifi_network_name_text,
     * wifi_network_security_text, wifi_network_security, wifi_open_panel, wifi_password_panel,
     * wifi_password, wifi_show_password (2131624184), which does not match their declaration
     * order.
     */
    public static int wifi_password_panel = 2131624182;
    public static int wifi_show_password = 2131624184;
    public static int wifi_password = 2131624183;
    public static int wifi_network_security_text = 2131624179;
    public static int wifi_network_security = 2131624180;
    public static int wifi_open_panel = 2131624181;
    public static int wifi_network_name_text = 2131624178;
    public static int wifi_network_name = 2131624177;
    /**
     * UnknownMarketSettingsBtn (2131624169) is one below UnknownMarketCancelBtn, although it is
     * declared after it.
     */
    public static int UnknownMarketCancelBtn = 2131624170;
    public static int UnknownMarketSettingsBtn = 2131624169;
    public static int UnknownMarketTextView1 = 2131624171;
    public static int UnknownMarketTextView2 = 2131624172;
    /**
     * btn_yes (2131624173) is below btn_show_certificate and btn_no although it is declared after
     * them.
     */
    public static int btn_show_certificate = 2131624174;
    public static int btn_no = 2131624175;
    public static int btn_yes = 2131624173;
    public static int btn_admin = 2131624176;
    public static int background = 2131624005;
    public static int btnContinue = 2131624168;
    /**
     * txt_password_label through debug_uninstall_app are nine consecutive values, 2131623968 to
     * 2131623976, in declaration order.
     */
    public static int txt_password_label = 2131623968;
    public static int txtPassword = 2131623969;
    public static int cs_password_warning = 2131623970;
    public static int cs_ok_btn = 2131623971;
    public static int debug_package_name = 2131623972;
    public static int debug_conf_wifi = 2131623973;
    public static int debug_status = 2131623974;
    public static int debug_clear_db = 2131623975;
    public static int debug_uninstall_app = 2131623976;
    public static int listviewLog = 2131624119;
    /**
     * The four http auth fields are declared in descending value order, from btn_http_auth_cancel
     * at 2131624117 down to edit_http_auth_name at 2131624114.
     */
    public static int btn_http_auth_cancel = 2131624117;
    public static int btn_http_auth_signin = 2131624116;
    public static int edit_http_auth_password = 2131624115;
    public static int edit_http_auth_name = 2131624114;
    public static int btnExportDebugReport = 2131624065;
    /**
     * ivStatusIcon1, ivStatusIcon2 and ivStatusIcon3 are consecutive, 2131624136 to 2131624138,
     * though other fields are declared between them. txtMsgboxText (2131624133) and btnMsgBoxOk
     * (2131624134) fall just below them.
     */
    public static int ivStatusIcon1 = 2131624136;
    public static int btnMainConnect = 2131624140;
    public static int txtMainDeviceName = 2131624141;
    public static int ivStatusIcon2 = 2131624137;
    public static int btnMsgBoxOk = 2131624134;
    public static int txtMainStatusTitleValue = 2131624139;
    public static int ivStatusIcon3 = 2131624138;
    /**
     * The remaining fields fill single leftover values scattered across the range, e.g. tabName at
     * 2131623941 and action_bar at 2131623944.
     */
    public static int ac_lockableScrollView = 2131624028;
    public static int ac_settings = 2131624029;
    public static int action_bar = 2131623944;
    public static int all_support_info_section = 2131624071;
    public static int body = 2131624101;
    public static int contentFragment = 2131623956;
    public static int description_panel = 2131624044;
    /**
     * icon here is 2131623957, unlike DrawableIds.icon at 2130837619.
     */
    public static int icon = 2131623957;
    public static int tabName = 2131623941;
    public static int tc_check = 2131624152;
    public static int txtMsgboxText = 2131624133;
}
