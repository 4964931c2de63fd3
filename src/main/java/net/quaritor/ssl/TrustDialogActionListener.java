/*
 * Callback for the user's answer to the certificate trust prompt.
 */
package net.quaritor.ssl;

import java.security.cert.X509Certificate;

public interface TrustDialogActionListener {
    void onClickYes(X509Certificate certificate);

    void onClickNo();
}
