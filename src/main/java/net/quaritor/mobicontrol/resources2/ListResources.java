/*
 * Holds integer resource IDs for nine list resources, using each value from 0x7f0a0000 to
 * 0x7f0a0008 once.
 */
package net.quaritor.mobicontrol.resources2;

/**
 * Resource IDs.
 * <p/>
 */
public final class ListResources {
    public static int configurations = 0x7f0a0000;
    public static int sdCardActiveStates = 0x7f0a0001;
    public static int sdCardStates = 0x7f0a0002;
    public static int cm_options = 0x7f0a0003;
    /**
     * Takes 0x7f0a0005, while wifi_security_list, declared after it, has 0x7f0a0004.
     */
    public static int ac_sort_list_entries = 0x7f0a0005;
    public static int wifi_security_list = 0x7f0a0004;
    public static int ac_filter_list_entries = 0x7f0a0006;
    public static int cm_sort_list_entries = 0x7f0a0007;
    public static int cm_filter_list_entries = 0x7f0a0008;

}
