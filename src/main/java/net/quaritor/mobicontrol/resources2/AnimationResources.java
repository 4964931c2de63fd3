/*
 * Holds integer resource IDs for eight animations, numbered in sequence from 0x7f040000 to
 * 0x7f040007 in declaration order.
 */
package net.quaritor.mobicontrol.resources2;

/**
 * Resource IDs.
 * <p/>
 */
public final class AnimationResources {

    public static int flip = 0x7f040000;

    public static int flip_back = 0x7f040001;

    public static int slide_in_left = 0x7f040002;

    public static int slide_in_right = 0x7f040003;

    public static int slide_in_right_fast = 0x7f040004;

    public static int slide_out_left = 0x7f040005;

    public static int slide_out_left_fast = 0x7f040006;

    public static int slide_out_right = 0x7f040007;
}
