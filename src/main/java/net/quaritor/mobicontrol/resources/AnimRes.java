/*
 * Holds named int identifiers as public static fields that other code reads by name, and has no
 * methods. The fields are not final, so any code can reassign them at runtime.
 */
package net.quaritor.mobicontrol.resources;

/**
 * Provides access to animation resources.
 */
@SuppressWarnings("unused")
public final class AnimRes {
    public static int flip = 2130968576;
    public static int flip_back = 2130968577;
    public static int slide_in_left = 2130968578;
    public static int slide_in_right = 2130968579;
    public static int slide_in_right_fast = 2130968580;
    public static int slide_out_left = 2130968581;
    public static int slide_out_left_fast = 2130968582;
    public static int slide_out_right = 2130968583;
}
