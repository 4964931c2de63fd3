/*
 * Failure categories chosen by CertVerifier, each tied to the string resource id of the message
 * shown for it.
 */
package net.quaritor.ssl;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

enum CertificateValidationErrorType {

    GENERAL_CERT_ERROR(StringResourceIds.ssl_cant_verify_identity),
    CERT_TIME_IS_NOT_VALID(StringResourceIds.ssl_cert_valid_from_date_in_future),
    CERT_EXPIRED(StringResourceIds.ssl_cert_expired);

    private final int stringResourceId;

    CertificateValidationErrorType(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    int getStringResourceId() {
        return stringResourceId;
    }
}
