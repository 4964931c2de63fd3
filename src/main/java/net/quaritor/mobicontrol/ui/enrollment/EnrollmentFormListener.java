package net.quaritor.mobicontrol.ui.enrollment;

/**
 * Callbacks through which the form passes validated input or validation errors to its host.
 */
public interface EnrollmentFormListener {
    /**
     * Will be called when deployment enrollment will be performed.
     *
     * @param enrollmentModel enrollment model
     */
    void onDeploymentServerEnrollment(final EnrollmentModel enrollmentModel);

    /**
     * Will be called when enrollment using id will be performed.
     *
     * @param enrollmentModel enrollment model
     */
    void onIdEnrollment(final EnrollmentModel enrollmentModel);

    /**
     * Will be called when enrollment form validation will be failed.
     *
     * @param statusMessage error statusMessage
     */
    void onValidationError(final String statusMessage);
}
