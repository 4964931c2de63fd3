/*
 * Builds a dialog that shows a host-specific certificate validation message and lets the user
 * accept or reject an X.509 certificate, passing the choice to the stored
 * TrustDialogActionListener. A third button opens a second dialog on top, whose text
 * getCertDetailsString assembles from the subject and issuer names, serial number, validity dates
 * and SHA-1 fingerprint. All state is final and set in the constructor, and the anonymous click
 * listeners read action, cert and logger directly. Each call to get builds a new dialog.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Provider;

import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.certificate.CertificateUtils;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Provides the dialog asking the user whether an untrusted certificate should be trusted.
 */
public class UserTrustDialogProvider implements Provider<SafeDialog> {

    /**
     * These two constants form the 3/4 ratio used by getDialogMinimumWidth.
     */
    private static final int TREE_PARTS = 3;
    private static final int FOUR_PARTS = 4;

    private final Activity activity;
    final TrustDialogActionListener action;
    final X509Certificate cert;
    private final String hostName;
    private final CertificateValidationErrorType certificateValidationErrorType;
    final Logger logger;

    /**
     * Instantiates a new user trust dialog provider.
     *
     * @param action                       the action
     * @param cert                         the cert
     * @param hostName                     the host name
     * @param activity                     the activity
     * @param certificateValidationErrorType the certificate validation error type
     * @param logger                  the logger
     */
    public UserTrustDialogProvider(final TrustDialogActionListener action, final X509Certificate cert,
                                   final String hostName, final Activity activity,
                                   final CertificateValidationErrorType certificateValidationErrorType,
                                   final Logger logger) {
        this.action = action;
        this.cert = cert;
        this.hostName = hostName;
        this.activity = activity;
        this.certificateValidationErrorType = certificateValidationErrorType;
        this.logger = logger;
    }

    /**
     * Builds a dialog asking the user whether or not this certificate should be accepted.
     * The user's answer is forwarded to the action listener.
     *
     * @return the dialog
     */
    @Override
    public SafeDialog get() {
        // Create a dialog and set the title
        SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));

        builder.setTitle(activity.getString(StringResourceIds.security_certificate));

        // inflate the dialog layout
        View layout = View.inflate(activity, LayoutIds.user_trust_dialog, null);

        //set view to 3/4 of screen
        DisplayMetrics displaymetrics = activity.getResources().getDisplayMetrics();
        // The minimum width is three quarters of the screen width in pixels, so a 1080 px wide
        // screen gives 810.
        layout.setMinimumWidth(getDialogMinimumWidth(displaymetrics.widthPixels));

        builder.setView(layout);
        // The dialog is created before the buttons are wired so the listeners can capture this
        // final reference and dismiss it. The listeners go on the same layout instance passed to
        // setView, so attaching them after create still takes effect.
        final SafeDialog dialog = builder.create();

        ((TextView) layout.findViewById(ViewIds.message)).setText(activity.getString(certificateValidationErrorType.getStringResourceId(), hostName));

        // Yes hands the certificate to the listener first and only then dismisses the dialog.
        layout.findViewById(ViewIds.btn_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("[TrustDialogManager][doShowUserTrustPromtp] clicked yes, storing cert");
                action.onClickYes(cert);
                dialog.dismiss();
            }
        });

        // No notifies the listener without the certificate and then dismisses.
        layout.findViewById(ViewIds.btn_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("[TrustDialogManager][doShowUserTrustPromtp] clicked no");
                action.onClickNo();
                dialog.dismiss();
            }
        });

        // The trust dialog stays open here, and the details dialog is stacked over it so the user
        // can still answer afterwards.
        layout.findViewById(ViewIds.btn_show_certificate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("[TrustDialogManager] clicked show certificate, showing cert details");
                onClickShowCertificate();
            }
        });

        // The dialog is returned without being shown, so the caller must show it.
        return dialog;
    }

    private static int getDialogMinimumWidth(final int screenWidth) {
        // Multiplying before dividing truncates only once: 1083 gives 3249 / 4 = 812, while
        // dividing first would give 270 * 3 = 810.
        return (screenWidth * TREE_PARTS) / FOUR_PARTS;
    }

    /**
     * Shared by the subject and issuer sections: it appends the common name, then the organization
     * and the unit, each followed by a blank line.
     */
    private void appendCommonNameAndOrgAndOrgUnit(final StringBuilder stringBuilder, final Principal principal) {

        // common name
        commonName(stringBuilder, principal);

        // organization
        organizationAndUnit(stringBuilder, principal);
    }

    private void serialNumber(final X509Certificate cert, final StringBuilder stringBuilder) {
        stringBuilder.append(activity.getString(StringResourceIds.serial_number));
        // BigInteger.toString(16) prints the serial in lowercase hexadecimal without leading
        // zeros, so serial 255 shows as "ff".
        stringBuilder.append(cert.getSerialNumber().toString(16)).append("\n\n");
    }

    private void organizationAndUnit(final StringBuilder stringBuilder, final Principal principal) {
        // The principal's string form is searched once for the O attribute and once for OU, and
        // the two results are appended under separate labels.
        stringBuilder.append(activity.getString(StringResourceIds.organization))
                .append(CertificateUtils.getAttributeValues(principal.toString(), "O")).append("\n\n");
        stringBuilder.append(activity.getString(StringResourceIds.organization_unit))
                .append(CertificateUtils.getAttributeValues(principal.toString(), "OU")).append("\n\n");
    }

    private void commonName(final StringBuilder stringBuilder, final Principal principal) {
        stringBuilder.append(activity.getString(StringResourceIds.common_name));
        stringBuilder.append(CertificateUtils.getCommonName(principal.toString())).append("\n\n");
    }

    /**
     * Gets the cert details string.
     *
     * @return the cert details string
     */
    @Legacy
    /* package */String getCertDetailsString() {
        // Sections are appended in fixed order: issued to (subject names and serial), issued by
        // (issuer names only), validity, then fingerprints.
        final StringBuilder stringBuilder = new StringBuilder();

        // issued to
        stringBuilder.append(activity.getString(StringResourceIds.issued_to));
        appendCommonNameAndOrgAndOrgUnit(stringBuilder, cert.getSubjectDN());
        // The serial number appears only in the issued-to section, not under the issuer.
        serialNumber(cert, stringBuilder);

        // issued by
        stringBuilder.append(activity.getString(StringResourceIds.issued_by));

        appendCommonNameAndOrgAndOrgUnit(stringBuilder, cert.getIssuerDN());

        // validity
        stringBuilder.append(activity.getString(StringResourceIds.validity));
        stringBuilder.append(activity.getString(StringResourceIds.issued_on));
        // Dates are appended through Date.toString, so their format is not taken from the string
        // resources.
        stringBuilder.append(cert.getNotBefore()).append("\n");
        stringBuilder.append(activity.getString(StringResourceIds.expires_on));
        stringBuilder.append(cert.getNotAfter()).append("\n\n");

        // fingerprint
        stringBuilder.append(activity.getString(StringResourceIds.fingerprints)).append("\n\n");

        // If SHA-1 is unavailable, the fingerprint label appended first stays in the text without
        // a value, and the failure is only logged.
        try {
            stringBuilder.append(activity.getString(StringResourceIds.sha_fingerpring));
            // When encoding fails, getEncodedCert returns an empty array, and that array is hashed
            // in place of the certificate bytes.
            stringBuilder.append(StringUtils.formatFingerprint(CertificateUtils.sha1(getEncodedCert(cert))));
        } catch (NoSuchAlgorithmException ex) {
            logger.errorFormat("Error getting SHA-1 Fingerprint for Cert: " + cert.toString());
        }

        return stringBuilder.toString();
    }

    /**
     * Show certificate details.
     */
    /* package */final void onClickShowCertificate() {
        // Uses the same translucent, title-less theme as the trust dialog so both look alike.
        SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Translucent_NoTitleBar));

        builder.setTitle(activity.getString(StringResourceIds.security_certificate));
        builder.setMessage(getCertDetailsString());

        // OK only dismisses this details dialog. The action listener is not called, and the trust
        // dialog underneath still waits for yes or no.
        builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logger.debug("[TrustDialogManager][onclickShowCert] clicked yes, storing cert");
                dialog.dismiss();
            }
        });

        SafeDialog dialog = builder.create();
        // Unlike get, this dialog is shown immediately because it is built from a click and has no
        // caller to show it.
        dialog.show();
    }

    /**
     * Gets the ASN.1 DER encoded form of the given certificate.
     * In case of error, it returns a zero-length array.
     *
     * @return certificate as a byte array, or a zero-length byte array in case of error
     */
    private byte[] getEncodedCert(X509Certificate cert) {
        // The empty array is the fallback result. It stays unchanged when getEncoded throws, and
        // the exception is logged instead of being rethrown.
        byte[] byteArray = new byte[0];
        try
        {
            byteArray = cert.getEncoded();
        } catch (CertificateEncodingException ex)
        {
            logger.error("[TrustDialogManager][getEncodedCert]Error occured", ex);
        }

        return byteArray;
    }
}
