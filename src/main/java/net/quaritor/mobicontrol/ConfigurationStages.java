/*
 * Holds string constants naming the steps and outcomes of a configuration flow, such as apply,
 * rollback, success and waiting for admin.
 */
package net.quaritor.mobicontrol;

/**
 * Different flow stages.
 */
public final class ConfigurationStages {
    public static final String APPLY = "apply";
    public static final String ROLLBACK = "rollback";

    public static final String START = "start";
    public static final String END = "end";
    public static final String FINISH = "finish";

    public static final String APPLY_CONFIGURATION = "apply_configuration";
    public static final String CANCEL_CONFIGURATION = "cancel_configuration";

    public static final String SUCCESS = "success";
    public static final String CANCELLED = "cancelled";
    public static final String FAILED = "failed";

    public static final String WAIT_FOR_ADMIN = "wait_for_admin";
    public static final String RESUME = "resume";

    /**
     * Private constructor so this constant holder cannot be instantiated from outside the class.
     */
    private ConfigurationStages() {}
}
