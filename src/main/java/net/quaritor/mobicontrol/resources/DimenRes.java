/*
 * Public, non-final static int identifiers read by name; sash_text_size holds a lower value than
 * sash_offset.
 */
package net.quaritor.mobicontrol.resources;

/**
 * Provides access to dimension resources.
 */
@SuppressWarnings("unused")
public final class DimenRes {
    public static int list_icon_size = 2131296256;
    public static int sash_offset = 2131296258;
    public static int sash_text_size = 2131296257;
}
