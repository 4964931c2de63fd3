/*
 * Holds 174 named integer constants and no behavior, and other code reads each one by field name.
 * The values run from 2130837504 to 2130837677 with no gaps or repeats. That whole range lies
 * below every value in LayoutIds, PluralIds, MenuIds and ViewIds, so a value here never matches
 * one there. Every field is static but not final, so none is a compile-time constant: none can be
 * a switch case label, and an assignment anywhere changes the value all later readers get.
 */
package net.quaritor.mobicontrol.resources2;

public final class DrawableIds {

    /**
     * Values rise by exactly one per field in declaration order, so a field's value is 2130837504
     * plus its zero-based position: icon sits at position 115 and holds 2130837504 + 115 =
     * 2130837619. That rule keeps holding only if every value after an inserted or removed field
     * is shifted to match.
     */
    public static int action_bar_button = 2130837504;
    public static int action_bar_button_default = 2130837505;
    public static int action_bar_button_pressed = 2130837506;
    public static int action_bar_gradient = 2130837507;
    public static int actionbar_vertical_divider = 2130837508;
    public static int app_cat = 2130837509;
    public static int app_cat_button_gradient = 2130837510;
    public static int app_cat_icon_def = 2130837511;
    public static int app_catalog_tabs_selector = 2130837512;
    public static int app_default = 2130837513;
    /**
     * app_excel through app_word form one run of nine values, 2130837514 to 2130837522, so
     * app_folder is 2130837515, one above app_excel.
     */
    public static int app_excel = 2130837514;
    public static int app_folder = 2130837515;
    public static int app_music = 2130837516;
    public static int app_notepad = 2130837517;
    public static int app_pdf = 2130837518;
    public static int app_picture = 2130837519;
    public static int app_powerpoint = 2130837520;
    public static int app_video = 2130837521;
    public static int app_word = 2130837522;
    public static int arrow_down = 2130837523;
    public static int background_tiled = 2130837524;
    public static int blue_sash = 2130837525;
    public static int btn_check_holo_light = 2130837526;
    /**
     * The disable and disabled spellings are distinct fields with distinct values:
     * btn_check_off_disable_focused_holo_light is 2130837527 while
     * btn_check_off_disabled_focused_holo_light is 2130837529. A caller gets whichever spelling it
     * names, so the two are not interchangeable.
     */
    public static int btn_check_off_disable_focused_holo_light = 2130837527;
    public static int btn_check_off_disable_holo_light = 2130837528;
    public static int btn_check_off_disabled_focused_holo_light = 2130837529;
    public static int btn_check_off_disabled_holo_light = 2130837530;
    public static int btn_check_off_focused_holo_light = 2130837531;
    public static int btn_check_off_holo_light = 2130837532;
    public static int btn_check_off_normal_holo_light = 2130837533;
    public static int btn_check_off_pressed_holo_light = 2130837534;
    /**
     * The same split holds for the on variants: btn_check_on_disable_holo_light is 2130837536 and
     * btn_check_on_disabled_holo_light is 2130837538.
     */
    public static int btn_check_on_disable_focused_holo_light = 2130837535;
    public static int btn_check_on_disable_holo_light = 2130837536;
    public static int btn_check_on_disabled_focused_holo_light = 2130837537;
    public static int btn_check_on_disabled_holo_light = 2130837538;
    public static int btn_check_on_focused_holo_light = 2130837539;
    public static int btn_check_on_holo_light = 2130837540;
    public static int btn_check_on_pressed_holo_light = 2130837541;
    public static int btn_connect = 2130837542;
    public static int btn_connect_select = 2130837543;
    public static int btn_connecting = 2130837544;
    public static int btn_connecting_select = 2130837545;
    public static int btn_default = 2130837546;
    /**
     * Where a name has holo_dark and holo_light forms, the two sit next to each other with the
     * dark one first and one lower, e.g. btn_default_focused_holo_dark 2130837551 and
     * btn_default_focused_holo_light 2130837552.
     */
    public static int btn_default_disabled_focused_holo_dark = 2130837547;
    public static int btn_default_disabled_focused_holo_light = 2130837548;
    public static int btn_default_disabled_holo_dark = 2130837549;
    public static int btn_default_disabled_holo_light = 2130837550;
    public static int btn_default_focused_holo_dark = 2130837551;
    public static int btn_default_focused_holo_light = 2130837552;
    public static int btn_default_holo_dark = 2130837553;
    public static int btn_default_holo_light = 2130837554;
    /**
     * btn_default_normal, btn_default_normal_disable and btn_default_normal_disable_focused hold
     * 2130837555 to 2130837557, and the holo forms of normal follow at 2130837558 and 2130837559.
     */
    public static int btn_default_normal = 2130837555;
    public static int btn_default_normal_disable = 2130837556;
    public static int btn_default_normal_disable_focused = 2130837557;
    public static int btn_default_normal_holo_dark = 2130837558;
    public static int btn_default_normal_holo_light = 2130837559;
    public static int btn_default_pressed = 2130837560;
    public static int btn_default_pressed_holo_dark = 2130837561;
    public static int btn_default_pressed_holo_light = 2130837562;
    public static int btn_default_selected = 2130837563;
    public static int btn_default_transparent = 2130837564;
    public static int btn_disabled = 2130837565;
    public static int btn_disconnect = 2130837566;
    public static int btn_disconnect_select = 2130837567;
    public static int btn_selector_connect = 2130837568;
    public static int button = 2130837569;
    public static int button_disabled = 2130837570;
    public static int cannotfind_catalog = 2130837571;
    public static int cannotfind_library = 2130837572;
    public static int cannotfind_messages = 2130837573;
    public static int cannotfind_support = 2130837574;
    public static int content_details_bottombar = 2130837575;
    public static int content_lib = 2130837576;
    public static int default_app = 2130837577;
    public static int default_company_image = 2130837578;
    public static int device_config = 2130837579;
    public static int device_icon = 2130837580;
    public static int download_button = 2130837581;
    public static int download_button_default = 2130837582;
    public static int download_button_pressed = 2130837583;
    public static int downloading = 2130837584;
    public static int edit_text_ics = 2130837585;
    public static int edittext = 2130837586;
    public static int empty_indicator = 2130837587;
    public static int enroll_background_tile = 2130837588;
    public static int enrollment_button = 2130837589;
    public static int enrollment_button_default = 2130837590;
    public static int enrollment_button_disabled = 2130837591;
    public static int enrollment_button_pressed = 2130837592;
    public static int expired_button = 2130837593;
    public static int expired_button_default = 2130837594;
    public static int filtered = 2130837595;
    public static int flat_button = 2130837596;
    public static int flat_button_default = 2130837597;
    public static int flat_button_pressed = 2130837598;
    public static int grey_badge = 2130837599;
    public static int horizontal_line_divider = 2130837600;
    public static int ic_back = 2130837601;
    public static int ic_info_button = 2130837602;
    public static int ic_lock_lock = 2130837603;
    public static int ic_menu = 2130837604;
    public static int ic_menu_info_details = 2130837605;
    public static int ic_notification = 2130837606;
    public static int ic_search = 2130837607;
    public static int ic_settings = 2130837608;
    public static int ic_trashcan = 2130837609;
    public static int ic_versions = 2130837610;
    /**
     * The four lock signal values, 2130837611 to 2130837614, are directly followed by the four
     * plain signal values, so ic_wifi_signal_n equals ic_wifi_lock_signal_n + 4. For n = 2 that is
     * 2130837612 + 4 = 2130837616. Within each set, level n is the set's first value plus n - 1.
     */
    public static int ic_wifi_lock_signal_1 = 2130837611;
    public static int ic_wifi_lock_signal_2 = 2130837612;
    public static int ic_wifi_lock_signal_3 = 2130837613;
    public static int ic_wifi_lock_signal_4 = 2130837614;
    public static int ic_wifi_signal_1 = 2130837615;
    public static int ic_wifi_signal_2 = 2130837616;
    public static int ic_wifi_signal_3 = 2130837617;
    public static int ic_wifi_signal_4 = 2130837618;
    /**
     * ViewIds also declares a field named icon, with 2131623957, so the class qualifier decides
     * which of the two values code gets.
     */
    public static int icon = 2130837619;
    public static int icon_android_message_error = 2130837620;
    public static int icon_android_message_exclamation = 2130837621;
    public static int icon_android_message_info = 2130837622;
    public static int icon_android_message_question = 2130837623;
    public static int icon_connection_status_normal = 2130837624;
    public static int icon_connection_status_selected = 2130837625;
    /**
     * icon_evenlog_* and icon_event_log_* are separately spelled prefixes with their own values:
     * 2130837626 to 2130837628 and 2130837629 to 2130837630.
     */
    public static int icon_evenlog_error = 2130837626;
    public static int icon_evenlog_info = 2130837627;
    public static int icon_evenlog_warning = 2130837628;
    public static int icon_event_log_normal = 2130837629;
    public static int icon_event_log_selected = 2130837630;
    public static int img_about = 2130837631;
    public static int installerlogo = 2130837632;
    public static int list_divider_holo_light = 2130837633;
    public static int list_horizontal_divider = 2130837634;
    public static int list_vertical_divider = 2130837635;
    /**
     * main_anim_1 to main_anim_8 are consecutive, so frame n is 2130837636 + (n - 1). main_anim_5
     * is 2130837636 + 4 = 2130837640, and main_anim_8 ends the run at 2130837643.
     */
    public static int main_anim_1 = 2130837636;
    public static int main_anim_2 = 2130837637;
    public static int main_anim_3 = 2130837638;
    public static int main_anim_4 = 2130837639;
    public static int main_anim_5 = 2130837640;
    public static int main_anim_6 = 2130837641;
    public static int main_anim_7 = 2130837642;
    public static int main_anim_8 = 2130837643;
    public static int mcinstaller = 2130837644;
    public static int menu_line_separator = 2130837645;
    public static int menu_list_item_selection_indicator = 2130837646;
    public static int message_center = 2130837647;
    public static int message_paper = 2130837648;
    public static int mobicontrol = 2130837649;
    public static int mobicontrollogo = 2130837650;
    public static int open_button = 2130837651;
    public static int open_button_default = 2130837652;
    public static int open_button_pressed = 2130837653;
    /**
     * The progress fields pair dark and light forms one apart, dark first: progress_bg_dark
     * 2130837654, progress_bg_light 2130837655, and so on up to progress_secondary_light at
     * 2130837661.
     */
    public static int progress_bg_dark = 2130837654;
    public static int progress_bg_light = 2130837655;
    public static int progress_horizontal_dark = 2130837656;
    public static int progress_horizontal_light = 2130837657;
    public static int progress_primary_dark = 2130837658;
    public static int progress_primary_light = 2130837659;
    public static int progress_secondary_dark = 2130837660;
    public static int progress_secondary_light = 2130837661;
    public static int queued = 2130837662;
    public static int red_badge = 2130837663;
    public static int red_sash = 2130837664;
    public static int round_border = 2130837665;
    /**
     * ViewIds also declares soti, with 2131624142, while this soti is 2130837666, so the two are
     * not interchangeable.
     */
    public static int soti = 2130837666;
    public static int support = 2130837667;
    public static int textfield_activated_holo_light = 2130837668;
    public static int textfield_default_holo_light = 2130837669;
    public static int textfield_disabled_focused_holo_light = 2130837670;
    public static int textfield_disabled_holo_light = 2130837671;
    public static int textfield_focused_holo_light = 2130837672;
    public static int unknown_market_enable = 2130837673;
    /**
     * The four capitalized names continue the same sequence after the lowercase ones and take
     * 2130837674 to 2130837677, the highest values in the class.
     */
    public static int MenuListViewDividerUnselected = 2130837674;
    public static int MenuListViewSelectedColor = 2130837675;
    public static int AppCatalogTabBackground = 2130837676;
    public static int SelectedTabIndicator = 2130837677;

}
