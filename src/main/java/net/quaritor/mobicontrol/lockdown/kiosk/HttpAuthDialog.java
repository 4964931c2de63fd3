/*
 * Dialog that collects a user name and password for a WebView HTTP authentication challenge and
 * answers the HttpAuthHandler once. Sign-in passes the typed credentials to proceed, marks the
 * dialog submitted and then dismisses it. Cancel, back and any other dismissal all end in the
 * dismiss listener, which calls cancel if no answer has been given yet.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.Button;
import android.widget.EditText;

import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

public class HttpAuthDialog extends Dialog {
    
    final HttpAuthHandler authHandler;
    final EditText nameField;
    final EditText passwordField;
    
    /**
     * Records that the handler has already been answered, so the dismiss listener does not cancel
     * a request that sign-in just accepted.
     */
    boolean submitted;
           
    public HttpAuthDialog(final Context context
            , final HttpAuthHandler authHandler
            , String hostName
            , String realm) {
        super(context);
        
        this.authHandler = authHandler;
        
        setContentView(LayoutIds.lockdown_http_auth_dialog);
        setTitle(context.getString(StringResourceIds.http_auth_title, hostName, realm));
        
        
        nameField = (EditText) findViewById(ViewIds.edit_http_auth_name);
        passwordField = (EditText) findViewById(ViewIds.edit_http_auth_password);
        final Button signInButton = (Button) findViewById(ViewIds.btn_http_auth_signin);
        final Button cancelButton = (Button) findViewById(ViewIds.btn_http_auth_cancel);
        
        signInButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                // A null handler still lets the dialog close, but the dismiss listener later calls
                // cancel on the handler without this check.
                if (authHandler != null) {
                    authHandler.proceed(nameField.getText().toString()
                            , passwordField.getText().toString());
                }
                // This must be set before dismiss, because dismiss runs the listener below, and
                // that listener would otherwise call cancel right after proceed.
                submitted = true;
                dismiss();
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Cancel follows the back path, so both end in dismiss, and the dismiss listener
                // sends the actual cancel.
                onBackPressed();
            }
        });
        
        setOnDismissListener(new OnDismissListener() {
                       
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // Setting the flag after cancel keeps the handler from being answered twice if the
                // dialog is dismissed again.
                if (!submitted) {
                    authHandler.cancel();
                    submitted = true;
                }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        dismiss();
    }
}
