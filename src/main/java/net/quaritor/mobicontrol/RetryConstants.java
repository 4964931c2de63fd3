package net.quaritor.mobicontrol;

public final class RetryConstants {

    /**
     * Same numbers as the agent version built in InstallerInjectorProvider.
     */
    public static final int RETRY_COUNT = 1;
    public static final int MAX_BACKOFF = 8;
    public static final int TIMEOUT_SECONDS = 80;

    private RetryConstants() {
    }
}
