/*
 * Lists nearby and saved Wi-Fi networks through ApAdapter and keeps that list current while the
 * screen is in the foreground. A broadcast receiver registered in onResume and removed in onPause
 * reloads the adapter on scan and Wi-Fi state broadcasts. Tapping a WEP or WPA network, or the add
 * button, opens ApConfigurationDialog for a result. A confirmed result is passed to WiFiProcessor,
 * which also resets the access points.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.wifi.SecurityMode;
import net.quaritor.mobicontrol.wifi.WiFiProcessor;
import net.quaritor.mobicontrol.wifi.WifiSettings;

/**
 * Activity is responsible for preloading WiFi APs and displaying them on the UI.
 */
public class ApListActivity extends ListActivity {
    /**
     * Request code shared by the edit and add paths, so onActivityResult handles both alike.
     */
    private static final int DETAIL_DIALOG_CODE = 1;

    private ScanListener scanListener;
    ApAdapter adapter;
    @Inject
    Logger logger;

    @Inject
    private WiFiProcessor wiFiProcessor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.wifi_ap_list);
        // Fields are injected before anything uses them; ScanListener relies on the logger.
        BaseApplication.getInjector().injectMembers(this);
        adapter = new ApAdapter(this);
        scanListener = new ScanListener();
        // Loads once at creation, because broadcasts are only received between onResume and
        // onPause.
        adapter.reloadNetworks();
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Each registration here is paired with the unregistration in onPause, so the receiver is
        // never registered twice.
        registerReceiver(scanListener, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(scanListener);
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final SsidInfo item = (SsidInfo) adapter.getItem(position);

        // Only WEP and WPA networks can be edited; open and EAP networks get a toast instead.
        if (isModeSupported(item.getSecurity())) {
            startEditor(item);
        } else {
            Toast.makeText(this, StringResourceIds.wifi_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isModeSupported(final SecurityMode security) {
        return security == SecurityMode.WEP || security == SecurityMode.WPA;
    }

    private void startEditor(final SsidInfo ssidInfo) {
        final Intent editor = new Intent(this, ApConfigurationDialog.class);
        // The dialog reads these two extras; their presence makes it treat the network as an
        // existing one.
        editor.putExtra("ssid", ssidInfo.getName());
        editor.putExtra("security", ssidInfo.getSecurity().getMode());
        startActivityForResult(editor, DETAIL_DIALOG_CODE);
    }

    /**
     * Asks the Wi-Fi processor to reset the access points.
     *
     * @param view view which was clicked.
     */
    public void onScanClick(final View view) {
        // Delegates to WiFiProcessor; the list only changes when a later broadcast makes
        // ScanListener reload it.
        wiFiProcessor.resetAccessPoints();
    }

    /**
     * Method opens the configuration dialog for a new network.
     *
     * @param view clicked view.
     */
    public void onAddNetworkClick(final View view) {
        final Intent addNetworkIntent = new Intent(this, ApConfigurationDialog.class);
        startActivityForResult(addNetworkIntent, DETAIL_DIALOG_CODE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a confirmed dialog result is applied; anything else goes to the default handling.
        if (requestCode == DETAIL_DIALOG_CODE && resultCode == RESULT_OK) {
            final WifiSettings settings = data.getParcelableExtra("settings");
            wiFiProcessor.addSettings(settings);
            wiFiProcessor.resetAccessPoints();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reloads the network list on Wi-Fi scan and state broadcasts.
     */
    private class ScanListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            logger.debug("[ApListActivity$ScanListener][onReceive] Reloading network list");
            // Every listed action reloads the full list from WifiManager, whatever the broadcast
            // carried.
            adapter.reloadNetworks();
        }
    }
}
