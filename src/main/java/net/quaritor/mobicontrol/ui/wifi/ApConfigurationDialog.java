/*
 * Lets the user enter or edit one saved access point and hands the result back as WifiSettings.
 * With no intent extras it works on a new network with an editable name and security spinner. With
 * extras it takes the network name and security mode from them and shows both read-only. The
 * spinner position picks one SecurityDetailsView panel. The active panel writes its fields into
 * the shared builder when OK is pressed and enables or disables OK through onModification.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ListResources;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.wifi.SecurityMode;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

/**
 * Main dialog which handles user data input with new or modification of old Saved Access Point.
 */
public class ApConfigurationDialog extends Activity implements ModificationListener {
    /**
     * Maps a SecurityMode code to its position in the security list resource, which has to list
     * the modes in this order.
     */
    private static final SparseArray<Integer> MODE_TO_INDEX = new SparseArray<Integer>();
    private static final SparseArray<Integer> INDEX_TO_MODE = new SparseArray<Integer>();

    static {
        MODE_TO_INDEX.put(SecurityMode.NONE.getMode(), 0);
        MODE_TO_INDEX.put(SecurityMode.WEP.getMode(), 1);
        MODE_TO_INDEX.put(SecurityMode.WPA.getMode(), 2);
        MODE_TO_INDEX.put(SecurityMode.EAP.getMode(), 3);

        // The reverse of MODE_TO_INDEX, used to turn the selected spinner position back into a
        // mode code.
        INDEX_TO_MODE.put(0, SecurityMode.NONE.getMode());
        INDEX_TO_MODE.put(1, SecurityMode.WEP.getMode());
        INDEX_TO_MODE.put(2, SecurityMode.WPA.getMode());
        INDEX_TO_MODE.put(3, SecurityMode.EAP.getMode());
    }

    private WifiSettingsBuilder builder;
    private EditText wifiName;
    private TextView wifiNameRo;
    private Spinner wifiSecurity;
    private TextView wifiSecurityRo;
    private Button okButton;
    /**
     * Indexed by spinner position: position 0 is the open panel, positions 1 to 3 are password
     * panels.
     */
    private SecurityDetailsView[] securityViews;
    /**
     * The panel whose fields are read in prepareWifiSettings; selectItem replaces it.
     */
    private SecurityDetailsView activeSecurityView;
    private boolean newSsid;
    /**
     * Position of the panel currently shown, or -1 when none is shown, so hidePrevious has nothing
     * to hide.
     */
    int previousSelected = -1;

    private final AdapterView.OnItemSelectedListener securityItemSelectedListener =
        new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            selectItem(position);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            hidePrevious();
            previousSelected = -1;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.wifi_ap_configuration_dialog);

        wifiName = (EditText) findViewById(ViewIds.wifi_network_name);
        wifiSecurity = (Spinner) findViewById(ViewIds.wifi_network_security);
        wifiNameRo = (TextView) findViewById(ViewIds.wifi_network_name_text);
        wifiSecurityRo = (TextView) findViewById(ViewIds.wifi_network_security_text);
        okButton = (Button) findViewById(ViewIds.wifi_config_ok_button);

        final ArrayAdapter<CharSequence> securityAdapter = ArrayAdapter.createFromResource(
            this, ListResources.wifi_security_list, android.R.layout.simple_spinner_item);
        securityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wifiSecurity.setAdapter(securityAdapter);
        wifiSecurity.setOnItemSelectedListener(securityItemSelectedListener);

        // The three password entries are separate objects built on the same layout panel, so
        // showing any of them shows that one panel.
        securityViews = new SecurityDetailsView[] {
            new OpenDetailsView(
                (LinearLayout) findViewById(ViewIds.wifi_open_panel), this),
            new PasswordDetailsView(
                (LinearLayout) findViewById(ViewIds.wifi_password_panel), this),
            new PasswordDetailsView(
                (LinearLayout) findViewById(ViewIds.wifi_password_panel), this),
            new PasswordDetailsView(
                (LinearLayout) findViewById(ViewIds.wifi_password_panel), this)
        };
        // Starts on the open panel; setWifiSettings replaces it through selectItem before settings
        // are loaded into it.
        activeSecurityView = securityViews[0];

        builder = new WifiSettingsBuilder();

        // No extras marks a new network: its name and security are only read from the inputs when
        // OK is pressed.
        if (getIntent().getExtras() == null) {
            builder.setSecurity(SecurityMode.NONE);
            newSsid = true;
        } else {
            final String ssid = getIntent().getStringExtra("ssid");
            if (ssid != null) {
                builder.setSsid(ssid);
            }
            // The security extra defaults to the open mode's code when it is absent.
            final SecurityMode securityMode = SecurityMode.byMode(getIntent().getIntExtra("security",
                SecurityMode.NONE.getMode()));
            builder.setSecurity(securityMode);

            // For an existing network the editable name and spinner are hidden and read-only text
            // views take their place.
            wifiName.setVisibility(View.GONE);
            wifiSecurity.setVisibility(View.GONE);
            wifiNameRo.setVisibility(View.VISIBLE);
            wifiSecurityRo.setVisibility(View.VISIBLE);
            newSsid = false;
        }
        setWifiSettings(builder.build());
    }

    private void setWifiSettings(final WifiSettings settings) {
        wifiName.setText(settings.getSsid());
        wifiNameRo.setText(settings.getSsid());

        // The read-only label uses the same list resource as the spinner, at the position
        // MODE_TO_INDEX gives for the mode.
        wifiSecurityRo.setText(getResources().getStringArray(ListResources.wifi_security_list)[
            MODE_TO_INDEX.get(settings.getSecurityType().getMode())]);
        wifiSecurity.setSelection(MODE_TO_INDEX.get(settings.getSecurityType().getMode()));
        // Called directly as well as through setSelection, so activeSecurityView is already the
        // right panel on the next line; selectItem hides the last panel first, so a second call
        // from the listener does no harm.
        selectItem(MODE_TO_INDEX.get(settings.getSecurityType().getMode()));
        activeSecurityView.setWifiSettings(settings);
    }

    /**
     * Method is a hook method for an Ok button from AP configuration dialog<br />
     * when this event occurs method prepares Wi-Fi Settings object which is returned outside.
     *
     * @param view view which was clicked.
     */
    public void onOkClick(final View view) {
        final WifiSettings settings = prepareWifiSettings();
        final Intent intent = new Intent();
        // The result carries the settings and whether the network is new; ApListActivity reads the
        // settings.
        intent.putExtra("settings", settings);
        intent.putExtra("new_ap", newSsid);
        setResult(RESULT_OK, intent);
        finish();
    }

    private WifiSettings prepareWifiSettings() {
        // For an existing network the name and security set in onCreate are kept; only new
        // networks read them from the inputs.
        if (newSsid) {
            builder.setSsid(wifiName.getText().toString());
            builder.setSecurity(SecurityMode.byMode(INDEX_TO_MODE.get(wifiSecurity.getSelectedItemPosition())));
        }
        // Only the active panel adds its values, so fields on hidden panels never reach the
        // result.
        activeSecurityView.updateWifiSettings(builder);

        return builder.build();
    }

    /**
     * Method is a hook method for Cancel button on the main AP configuration dialog.
     * And it finishes configuration screen.
     *
     * @param view view which was clicked.
     */
    public void onCancelClick(final View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    final void selectItem(final int position) {
        // Hides the old panel before the new one is shown.
        hidePrevious();

        activeSecurityView = securityViews[position];
        securityViews[position].show();
        previousSelected = position;
    }

    final void hidePrevious() {
        if (previousSelected >= 0) {
            securityViews[previousSelected].hide();
        }
    }

    @Override
    public void onModification(final boolean valid) {
        // OK stays usable only while the active panel reports valid input.
        okButton.setEnabled(valid);
    }
}
