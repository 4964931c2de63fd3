package net.quaritor.mobicontrol.processing;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic policy exception class.
 */
public class PolicyException extends MobiControlException {

    /**
     * Every constructor stores the key as given. PolicyErrorHandler passes it to
     * UnsupportedFeatureNotifier, which uses it both as a lookup key and as the fallback display
     * name.
     */
    private final String featureKey;

    /**
     * Constructs a new {@code PolicyException} instance with list of causes.
     * @param featureKey     key of the filter states that policy is not supported
     * @param causes list of causes (not retained)
     */
    public PolicyException(@NotNull final String featureKey, @Nullable final List<PolicyException> causes) {
        // The causes list is not stored or passed to the superclass. Callers can read nothing from
        // it later, and this instance has no message or cause.
        this.featureKey = featureKey;
    }

    /**
     * Constructs a new {@code PolicyException} instance with specified feature key.
     * @param featureKey     key of the filter states that policy is not supported
     */
    public PolicyException(@NotNull final String featureKey) {
        this.featureKey = featureKey;
    }

    /**
     * Constructs a new {@code PolicyException} instance with specified detail message and feature key.
     * @param featureKey     key of the filter states that policy is not supported
     * @param message   the detail message. The detail message is saved for later retrieval by
     *                  the {@link #getMessage()} method.
     */
    public PolicyException(@NotNull final String featureKey, @NotNull final String message) {
        // The message goes to the superclass so that getMessage() returns it. The feature key
        // stays separate and never appears in the message.
        super(message);
        this.featureKey = featureKey;
    }

    /**
     * Constructs a new {@code PolicyException} instance with specified detail message, cause and feature key.
     * @param featureKey     key of the filter states that policy is not supported
     * @param message   the detail message. The detail message is saved for later retrieval by
     *                  the {@link #getMessage()} method.
     * @param cause     the cause. A {@code null} value is permitted.
     */
    public PolicyException(@NotNull final String featureKey, @NotNull final String message, @Nullable final Throwable cause) {
        super(message, cause);
        this.featureKey = featureKey;
    }

    /**
     * Constructs a new {@code PolicyException} instance with specified cause and feature key.
     * @param featureKey     key of the filter states that policy is not supported
     * @param cause     the cause
     */
    public PolicyException(@NotNull final String featureKey, @Nullable final Throwable cause) {
        // With no explicit message, the message comes from the superclass's handling of the cause.
        super(cause);
        this.featureKey = featureKey;
    }

    /**
     * This is the value PolicyErrorHandler reports as the unsupported feature whenever this
     * exception reaches it.
     */
    public String getFeatureKey() {
        return featureKey;
    }
}
