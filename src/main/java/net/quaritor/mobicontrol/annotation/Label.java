package net.quaritor.mobicontrol.annotation;

/**
 * The label to be used.
 */
public @interface Label {
    /**
     * The label text to use.
     */
    String value();
    /**
     * Used when no specific label is given; defaults to "Unknown".
     */
    String fallback() default "Unknown";
}
