/*
 * Shows a simple message box built from a layout with a left icon, a title, a text view and an OK
 * button. Instances come only from create, which runs init so the views exist before setMessage or
 * setOkButtonListener are called. By default OK just cancels the box, and a caller may replace
 * that listener.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

@Deprecated
public final class MessageBoxDialog extends Dialog {
    private Button btnOk;
    private TextView message;
    private String title;

    /**
     * Private so that every instance goes through create and therefore through init.
     */
    private MessageBoxDialog( Activity activity) {
        super(activity);
    }

    public static MessageBoxDialog create( Activity activity) {
        MessageBoxDialog dialog = new MessageBoxDialog(activity);
        dialog.init();
        return dialog;
    }

    protected void init() {
        // Android requires window features to be requested before setContentView, which is why the
        // icon feature comes first.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(LayoutIds.messagebox_dialog);

        setCancelable(true);

        setMessageBoxTitle(this.getContext().getString(StringResourceIds.messagebox_title));
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, DrawableIds.icon);

        btnOk = (Button) findViewById(ViewIds.btnMsgBoxOk);
        // btnOk must already be looked up here, because the default listener is attached to it.
        setOkButton();
        message = (TextView) findViewById(ViewIds.txtMsgboxText);
    }

    private void setOkButton() {
        btnOk.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                cancel();
            }
        });
    }

    public void setOkButtonListener( View.OnClickListener listener) {
        btnOk.setOnClickListener(listener);
    }

    public void setMessage( String text) {
        message.setText(text);
    }

    public void setMessageBoxTitle( String title) {
        setTitle(title);
        // Kept in a field because getTitle returns this stored value rather than reading the
        // window title.
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
