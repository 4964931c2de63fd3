/*
 * Holds integer resource IDs for three dimensions, numbered in sequence from 0x7f090000.
 */
package net.quaritor.mobicontrol.resources2;

/**
 * Resource IDs.
 * <p/>
 */
public final class DimenResources {
    public static int list_icon_size = 0x7f090000;
    public static int sash_text_size = 0x7f090001;
    public static int sash_offset = 0x7f090002;
}
