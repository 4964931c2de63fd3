package net.quaritor.mobicontrol.ui.wifi;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

/**
 * Details view for the secured access points (WEP, WPA, EAP): a password field, valid when not
 * empty, and a check box that shows the password.
 *
 * @see OpenDetailsView
 */
public class PasswordDetailsView extends SecurityDetailsView {

    private final EditText password;

    public PasswordDetailsView(final LinearLayout parentView, final ModificationListener listener) {
        super(parentView, listener);
        password = (EditText) parentView.findViewById(ViewIds.wifi_password);
        final CheckBox showPassword = (CheckBox) parentView.findViewById(ViewIds.wifi_show_password);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit reports validity: an empty field is invalid, and any character makes
                // it valid.
                notifyModification(s.length() > 0);
            }
        });
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Keeps TYPE_CLASS_TEXT and swaps only the variation between visible and masked
                // password.
                password.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Keeps the cursor at the end of the text after the type switch.
                password.setSelection(password.getText().length());
            }
        });
    }

    @Override
    public void updateUi(final WifiSettings wifiSettings) {
        final String value = wifiSettings.getPassword();
        // A null password shows as an empty field; setText also runs the watcher, so validity is
        // reported.
        password.setText(value != null ? value : "");
    }

    @Override
    public void updateWifiSettings(final WifiSettingsBuilder builder) {
        // Stores whatever is in the field, empty included; validity is only reported, not enforced
        // here.
        builder.setPassword(password.getText().toString());
    }
}
