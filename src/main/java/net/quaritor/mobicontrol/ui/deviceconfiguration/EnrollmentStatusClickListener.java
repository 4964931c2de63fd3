/*
 * Handles a long click on the enrollment row. It does nothing while unenrolling is blocked.
 * Otherwise, a configured device gets a re-enroll confirmation, and an unconfigured one has the
 * unenroll commands sent at once.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

class EnrollmentStatusClickListener extends DeviceConfigClickListener {
    final DeviceConfigurationFragment fragment;

    EnrollmentStatusClickListener(DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    boolean onLongClick() {
        if (!fragment.deviceDetailsModel.isUnenrollBlocked()) {
            if (fragment.deviceDetailsModel.isConfigured()) {
                fragment.showDoYouWishToReEnroll();
            } else {
                fragment.logger.debug("[DeviceConfigurationFragment] unenrolling device ");
                fragment.sendUnenrollMessages();
            }
        }

        return true;
    }
}
