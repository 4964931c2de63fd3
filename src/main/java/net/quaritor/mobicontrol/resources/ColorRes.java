/*
 * Holds named int identifiers as public, non-final static fields, with no methods or logic; other
 * code reads them by field name and any code could reassign them. No two fields share a value, but
 * the values do not follow the alphabetical field order, so a field's position says nothing about
 * its value.
 */
package net.quaritor.mobicontrol.resources;

/**
 * Provides access to color resources.
 */
@SuppressWarnings("unused")
public final class ColorRes {
    /**
     * Fields are sorted with upper-case names first, while the values are assigned independently;
     * for instance AppCatalogButtonGradientTop is one below AppCatalogButtonGradientBottom.
     */
    public static int AppCatalogButtonGradientBottom = 2131165196;
    public static int AppCatalogButtonGradientTop = 2131165195;
    public static int AppCatalogButtonText = 2131165197;
    public static int AppCatalogMandatoryTextColor = 2131165194;
    public static int AppCatalogTabBackground = 2131165193;
    public static int DeviceDetailsHighlight = 2131165190;
    public static int DocumentPortalHeader = 2131165191;
    /**
     * GlobalBackground and global_background further down differ only in letter case, yet they
     * hold different values, so the two names are not interchangeable.
     */
    public static int GlobalBackground = 2131165185;
    public static int GreySupportSectionText = 2131165192;
    public static int ListViewBackground = 2131165184;
    /**
     * ListViewBorder holds the largest value in the class, well apart from its neighbours in field
     * order.
     */
    public static int ListViewBorder = 2131165250;
    public static int MenuSectionTitle = 2131165188;
    public static int StandardText = 2131165189;
    public static int TitleText = 2131165187;
    public static int action_bar_button_press = 2131165217;
    public static int action_bar_divider_bottom = 2131165219;
    public static int action_bar_divider_top = 2131165218;
    public static int action_bar_end = 2131165215;
    public static int action_bar_start = 2131165216;
    public static int black = 2131165202;
    public static int bottom_bar_bottom = 2131165226;
    public static int bottom_bar_center = 2131165225;
    public static int bottom_bar_top = 2131165224;
    public static int default_text = 2131165204;
    public static int details_primary = 2131165220;
    public static int details_secondary = 2131165221;
    public static int details_secondary_bad = 2131165222;
    public static int details_secondary_good = 2131165223;
    /**
     * Fields with the same prefix ending in _top, _bottom and _boundary are separate values, not
     * offsets from one base value, so changing one leaves the others as they are.
     */
    public static int disabled_button_bottom = 2131165236;
    public static int disabled_button_boundary = 2131165237;
    public static int disabled_button_top = 2131165235;
    public static int document_expiring_date = 2131165230;
    public static int download_button_bottom = 2131165242;
    public static int download_button_boundary = 2131165243;
    public static int download_button_top = 2131165241;
    public static int empty_background = 2131165205;
    public static int enroll_button_color = 2131165247;
    public static int enroll_button_color_pressed = 2131165248;
    public static int expired_button_bottom = 2131165245;
    public static int expired_button_boundary = 2131165246;
    public static int expired_button_top = 2131165244;
    public static int flat_button_normal = 2131165227;
    public static int flat_button_pressed = 2131165228;
    /**
     * Distinct from GlobalBackground above, so callers must pick the field by its exact name.
     */
    public static int global_background = 2131165186;
    public static int gray = 2131165212;
    public static int highlighted_primary = 2131165206;
    public static int light_gray = 2131165213;
    public static int lightest_gray = 2131165214;
    public static int message_details_date = 2131165234;
    public static int message_details_text = 2131165233;
    public static int message_list_date = 2131165232;
    public static int message_list_text = 2131165231;
    public static int open_button_bottom = 2131165239;
    public static int open_button_boundary = 2131165240;
    public static int open_button_top = 2131165238;
    public static int pull_to_refresh_color = 2131165209;
    public static int sash_text_color = 2131165229;
    public static int search_hint = 2131165211;
    public static int search_text = 2131165210;
    public static int settings_splitter_color = 2131165200;
    public static int solid_color = 2131165199;
    public static int splash_bg_end_color = 2131165208;
    public static int splash_bg_start_color = 2131165207;
    public static int translucentblue = 2131165198;
    public static int transparent = 2131165203;
    public static int white = 2131165201;
    /**
     * yellow sits out of order as well, one below the ListViewBorder value.
     */
    public static int yellow = 2131165249;
}
