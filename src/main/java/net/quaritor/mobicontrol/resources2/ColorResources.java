/*
 * Holds integer resource IDs for colors. The values cover 0x7f070000 to 0x7f070042 with each used
 * once, but declaration order does not follow numeric order. A new entry should therefore take the
 * next unused value, 0x7f070043, not the value after its neighbor.
 */
package net.quaritor.mobicontrol.resources2;

/**
 * Resource IDs.
 * <p/>
 */
public final class ColorResources {
    public static int GlobalBackground = 0x7f070001;
    /**
     * Lowest ID in the class, although it is declared after GlobalBackground.
     */
    public static int ListViewBackground = 0x7f070000;
    /**
     * Separate from GlobalBackground despite the similar name; each has its own ID.
     */
    public static int global_background = 0x7f070002;
    public static int TitleText = 0x7f070003;
    public static int MenuSectionTitle = 0x7f070004;
    public static int StandardText = 0x7f070005;
    public static int DeviceDetailsHighlight = 0x7f070006;
    public static int DocumentPortalHeader = 0x7f070007;
    public static int GreySupportSectionText = 0x7f070008;
    public static int AppCatalogTabBackground = 0x7f070009;

    public static int AppCatalogMandatoryTextColor = 0x7f07000a;
    public static int AppCatalogButtonGradientTop = 0x7f07000b;
    public static int AppCatalogButtonGradientBottom = 0x7f07000c;
    public static int AppCatalogButtonText = 0x7f07000d;

    public static int translucentblue = 0x7f07000e;
    public static int solid_color = 0x7f07000f;
    public static int settings_splitter_color = 0x7f070010;

    public static int white = 0x7f070011;
    public static int black = 0x7f070012;
    public static int transparent = 0x7f070013;
    public static int default_text = 0x7f070014;

    public static int empty_background = 0x7f070015;
    public static int highlighted_primary = 0x7f070016;

    public static int splash_bg_start_color = 0x7f070017;
    public static int splash_bg_end_color = 0x7f070018;

    public static int pull_to_refresh_color = 0x7f070019;
    public static int search_text = 0x7f07001a;
    public static int search_hint = 0x7f07001b;


    public static int gray = 0x7f07001c;
    public static int light_gray = 0x7f07001d;
    public static int lightest_gray = 0x7f07001e;

    public static int action_bar_end = 0x7f07001f;
    public static int action_bar_start = 0x7f070020;
    public static int action_bar_button_press = 0x7f070021;


    public static int action_bar_divider_top = 0x7f070022;
    public static int action_bar_divider_bottom = 0x7f070023;
    public static int details_primary = 0x7f070024;
    public static int details_secondary = 0x7f070025;
    public static int details_secondary_bad = 0x7f070026;
    public static int details_secondary_good = 0x7f070027;
    /**
     * bottom_bar_top, declared after this one, holds the lower value 0x7f070028.
     */
    public static int bottom_bar_center = 0x7f070029;
    public static int bottom_bar_top = 0x7f070028;
    public static int bottom_bar_bottom = 0x7f07002a;
    public static int flat_button_normal = 0x7f07002b;
    public static int flat_button_pressed = 0x7f07002c;
    /**
     * sash_text_color, declared after this one, holds the lower value 0x7f07002d.
     */
    public static int document_expiring_date = 0x7f07002e;
    public static int sash_text_color = 0x7f07002d;
    public static int message_list_text = 0x7f07002f;
    public static int message_list_date = 0x7f070030;
    public static int message_details_text = 0x7f070031;
    public static int message_details_date = 0x7f070032;
    /**
     * The open and download groups take 0x7f070036 to 0x7f07003b, while the disabled group
     * declared below holds the earlier 0x7f070033 to 0x7f070035.
     */
    public static int open_button_top = 0x7f070036;
    public static int open_button_bottom = 0x7f070037;
    public static int open_button_boundary = 0x7f070038;
    public static int download_button_top = 0x7f070039;
    public static int download_button_bottom = 0x7f07003a;
    public static int download_button_boundary = 0x7f07003b;
    public static int disabled_button_top = 0x7f070033;
    public static int disabled_button_bottom = 0x7f070034;
    public static int disabled_button_boundary = 0x7f070035;
    public static int expired_button_top = 0x7f07003c;
    public static int expired_button_bottom = 0x7f07003d;
    public static int expired_button_boundary = 0x7f07003e;
    public static int enroll_button_color = 0x7f07003f;
    public static int enroll_button_color_pressed = 0x7f070040;
    public static int yellow = 0x7f070041;
    public static int ListViewBorder = 0x7f070042;
}
