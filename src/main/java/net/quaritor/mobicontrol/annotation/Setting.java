package net.quaritor.mobicontrol.annotation;

/**
 * A single setting with its name and type.
 */
public @interface Setting {

    /**
     * The setting's name.
     */
    String name();

    /**
     * Object.class acts as the default when no specific type is given.
     */
    Class<?> type() default Object.class;

}
