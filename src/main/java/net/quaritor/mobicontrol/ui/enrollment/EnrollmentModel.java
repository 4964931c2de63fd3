/*
 * Immutable result of validating the enrollment form: the cleaned enrollment ID, site name and
 * device class, plus flags computed by EnrollmentForm. Nothing here re-checks the flags.
 * onValidationCompleted picks the path from isHostName first, then isEnrollmentId.
 */
package net.quaritor.mobicontrol.ui.enrollment;

public final class EnrollmentModel {
    private final String enrollmentId;
    private final String siteName;
    private final String deviceClass;
    private final boolean isDebugModeRequired;
    private final boolean isEnrollmentIdValid;
    private final boolean isHostNameValid;
    private final boolean isDeviceClassValidFlag;
    private final boolean isSiteNameValidFlag;

    /**
     * Argument order matters: the five booleans are debug, enrollment ID, host name, device class
     * and site name, and swapping two of them silently changes the routing.
     */
    public EnrollmentModel(String enrollmentId, String siteName, String deviceClass,
                           boolean isDebugModeRequired,
                           boolean isEnrollmentId,
                           boolean isHostName,
                           boolean isDeviceClassValid,
                           boolean isSiteNameValid) {
        this.enrollmentId = enrollmentId;
        this.siteName = siteName;
        this.deviceClass = deviceClass;
        this.isDebugModeRequired = isDebugModeRequired;
        this.isEnrollmentIdValid = isEnrollmentId;
        this.isHostNameValid = isHostName;
        this.isDeviceClassValidFlag = isDeviceClassValid;
        this.isSiteNameValidFlag = isSiteNameValid;
    }

    /**
     * Omits the debug, device class and site name flags; values are not quoted, so a null shows as
     * the word null.
     */
    @Override
    public String toString() {
        return "EnrollmentModel{" +
                "enrollmentId=" + enrollmentId +
                ", siteName=" + siteName +
                ", deviceClass=" + deviceClass +
                ", isEnrollmentId=" + isEnrollmentIdValid +
                ", isHostName=" + isHostNameValid +
                '}';
    }

    public boolean isDebugMode() {
        return isDebugModeRequired;
    }

    public boolean isHostName() {
        return isHostNameValid;
    }

    public boolean isEnrollmentId() {
        return isEnrollmentIdValid;
    }

    public boolean isDeviceClassValid() {
        return isDeviceClassValidFlag;
    }

    public boolean isSiteNameValid() {
        return isSiteNameValidFlag;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getSiteName() {
        return siteName;
    }
}
