/*
 * Same pattern of public, non-final static int identifiers that are read by name. The values do
 * not follow field order, since configurations holds the lowest value, so look them up by name and
 * never by position.
 */
package net.quaritor.mobicontrol.resources;

/**
 * Provides access to array resources.
 */
@SuppressWarnings("unused")
public final class ArrayRes {
    public static int ac_filter_list_entries = 2131361798;
    public static int ac_sort_list_entries = 2131361797;
    public static int cm_filter_list_entries = 2131361800;
    public static int cm_options = 2131361795;
    public static int cm_sort_list_entries = 2131361799;
    public static int configurations = 2131361792;
    public static int sdCardActiveStates = 2131361793;
    public static int sdCardStates = 2131361794;
    public static int wifi_security_list = 2131361796;
}
