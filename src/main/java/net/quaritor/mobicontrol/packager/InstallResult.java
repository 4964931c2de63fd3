/*
 * Maps installation outcomes to a protocol error code and a one-letter snapshot value; only OK
 * uses "I", and all the others use "D".
 */
package net.quaritor.mobicontrol.packager;

import org.jetbrains.annotations.NotNull;

/**
 * Results of installation process.
 */
public enum InstallResult {
    OK(0, "I"),
    FILE_FAILED(5, "D"),
    INCOMPATIBILITY(9, "D"),
    ABORTED(13, "D"),
    TERMINATED(13, "D"),
    INVALID_PACKAGE(10, "D"),
    DEFFERED(99, "D");

    private final int protocolErrorCode;
    private final String snapshotValue;

    InstallResult(int protocolErrorCode, String snapshotValue) {
        this.protocolErrorCode = protocolErrorCode;
        this.snapshotValue = snapshotValue;
    }

    public int getProtocolErrorCode() {
        return protocolErrorCode;
    }

    @NotNull
    public static InstallResult fromInt(int intValue, @NotNull InstallResult defaultResult) {
        InstallResult result = defaultResult;
        for (InstallResult value : InstallResult.values()) {
            if (value.getProtocolErrorCode() == intValue) {
                result = value;
                break;
            }
        }

        return result;
    }

    public String getSnapshotValue() {
        return snapshotValue;
    }
}
