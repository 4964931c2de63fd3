/*
 * Outcome kinds with two flags: only OK is successful, and only TERMINATED and ABORTED make
 * DefaultCommandExecutor stop a script.
 */
package net.quaritor.mobicontrol.script;

public enum ResultType {
    OK(false, true),

    FAILED(false, false),

    TERMINATED(true, false),
    ABORTED(true, false),

    NOT_SUPPORTED(false, false),
    NOT_EXECUTABLE(false, false);

    private final boolean stopExecutionFlag;
    private final boolean successfulFlag;

    /**
     * The first flag stops execution; the second marks success.
     */
    private ResultType(boolean stopExecutionFlag, boolean successfulFlag){
        this.stopExecutionFlag = stopExecutionFlag;
        this.successfulFlag = successfulFlag;
    }

    public boolean isSuccessfulFlag() {
        return successfulFlag;
    }

    public boolean isStopExecutionFlag() {
        return stopExecutionFlag;
    }
}
