/*
 * Shows the Wi-Fi networks the device can see together with the ones it has saved, one row per
 * network name. reloadNetworks pulls scan results and saved configurations from WifiManager, turns
 * both into SsidInfo, keeps one entry per name, sorts them and replaces the list behind the
 * adapter. getView then renders each entry from that shared list, reusing row views through a
 * UiHolder stored in the view tag.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.wifi.SecurityMode;

/**
 * Adapter that handles displaying Saved / Configured and Visible WiFi networks.
 */
class ApAdapter extends BaseAdapter {

    /**
     * Indexed by the level from WifiManager.calculateSignalLevel with 4 levels, so 0 picks the
     * first icon and 3 the last.
     */
    private static final int[] OPEN_SIGNAL_ICON = {
        DrawableIds.ic_wifi_signal_1,
        DrawableIds.ic_wifi_signal_2,
        DrawableIds.ic_wifi_signal_3,
        DrawableIds.ic_wifi_signal_4
    };

    private static final int[] SECURED_SIGNAL_ICON = {
        DrawableIds.ic_wifi_lock_signal_1,
        DrawableIds.ic_wifi_lock_signal_2,
        DrawableIds.ic_wifi_lock_signal_3,
        DrawableIds.ic_wifi_lock_signal_4
    };

    private final Context context;
    /**
     * The list the rows are drawn from; reloadNetworks replaces its whole content and then
     * invalidates the adapter.
     */
    private final List<SsidInfo> scanResults;
    private final WifiManager wifiManager;

    ApAdapter(final Context context) {
        this.context = context;
        this.scanResults = new ArrayList<SsidInfo>();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Method reloads all networks from Wi-Fi Manager.
     * After successful load UI is invalidated and all data is displayed.
     */
    public void reloadNetworks() {
        scanResults.clear();
        // RSSI of the current connection, passed to the saved-network conversion because a saved
        // configuration carries no signal of its own.
        final int connectedSignalStrength = wifiManager.getConnectionInfo().getRssi();
        final List<SsidInfo> ssids = new ArrayList<SsidInfo>();

        // Scan results go in before saved configurations, so for the same name a saved entry is
        // the later one tested in sortAndFilterNetworks.
        ssids.addAll(convertScanResults(wifiManager.getScanResults()));
        ssids.addAll(convertConfiguredNetworks(wifiManager.getConfiguredNetworks(), connectedSignalStrength));

        final List<SsidInfo> results = sortAndFilterNetworks(ssids);
        scanResults.addAll(results);
        // Invalidates rather than just notifying a change, because the whole list has been
        // replaced.
        notifyDataSetInvalidated();
    }

    private static List<SsidInfo> sortAndFilterNetworks(final List<SsidInfo> ssids) {
        // Keyed by network name, so equal names from scans and saved configurations collapse into
        // one entry.
        final Map<String, SsidInfo> filter = new HashMap<String, SsidInfo>();

        for (final SsidInfo ssid : ssids) {
            // A later entry replaces an earlier one only when it is connected or strictly
            // stronger. Example: a scan entry at -60 followed by a not-connected saved entry at 0
            // gives -60 < 0, so the saved entry (signal 0, saved flag set) is kept.
            boolean put = true;
            if (filter.containsKey(ssid.getName())) { // if network has been already filed
                final SsidInfo info = filter.get(ssid.getName());
                // replace the stored AP if the new one is connected or has a better signal
                if (info.getSignal() < ssid.getSignal() || ssid.isConnected()) {
                    put = true;
                } else {
                    put = false;
                }
            }
            if (put) {
                filter.put(ssid.getName(), ssid);
            }
        }

        final List<SsidInfo> result = new ArrayList<SsidInfo>(filter.values());
        // SsidInfo.compareTo puts connected entries first, then higher signal first, then names in
        // order; a saved entry at 0 therefore sorts above any scanned entry with a negative level.
        Collections.sort(result);
        return result;
    }

    private static Collection<SsidInfo> convertConfiguredNetworks(
        final List<WifiConfiguration> list, final int connectedSignalStrength) {
        // A null list from WifiManager becomes an empty list, so reloadNetworks can always call
        // addAll.
        return list == null ? Collections.<SsidInfo>emptyList()
            : FluentList.fromCollection(list)
            .map(new Transformer<SsidInfo, WifiConfiguration>() {
                @Override
                public SsidInfo transform(final WifiConfiguration input) {
                    return SsidInfo.fromWifiConfiguration(input, connectedSignalStrength);
                }
            }).toUnmodifiableList();
    }

    private static Collection<SsidInfo> convertScanResults(final List<ScanResult> list) {
        return list == null ? Collections.<SsidInfo>emptyList()
            : FluentList.fromCollection(list)
            .map(new Transformer<SsidInfo, ScanResult>() {
                    @Override
                    public SsidInfo transform(final ScanResult input) {
                        return SsidInfo.fromScanResult(input);
                    }
                }).toUnmodifiableList();
    }

    @Override
    public int getCount() {
        return scanResults.size();
    }

    @Override
    public Object getItem(final int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Rows have no stable ids; the position is the id and changes whenever the list is
        // reloaded.
        return position;
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        final UiHolder holder;
        final View diagramView;
        // With no view to reuse, a row is inflated and its child views are looked up once and kept
        // in the tag; reused rows take them back from the tag.
        if (convertView == null) {
            diagramView = View.inflate(context, LayoutIds.wifi_ap_item, null);
            holder = new UiHolder((TextView) diagramView.findViewById(ViewIds.wifi_ap_name),
                (TextView) diagramView.findViewById(ViewIds.wifi_ap_status),
                (ImageView) diagramView.findViewById(ViewIds.wifi_icon));
            diagramView.setTag(holder);
        } else {
            diagramView = convertView;
            holder = (UiHolder) diagramView.getTag();
        }

        final SsidInfo ssidInfo = scanResults.get(position);
        holder.getWifiName().setText(ssidInfo.getName());
        if (ssidInfo.isConnected()) {
            // The other branch restores the row's original colours, so a recycled row does not keep
            // the highlight for a network that is not connected.
            holder.getWifiName().setTextColor(context.getResources().getColor(ColorResources.highlighted_primary));
            holder.getWifiStatus().setText(StringResourceIds.wifi_connected);
        } else {
            // Restores the colours captured when the row was inflated, undoing a highlight left by
            // an earlier connected network.
            holder.getWifiName().setTextColor(holder.defaultNameColors);
            final StringBuilder text = new StringBuilder(context.getString(ssidInfo.getSecurity() == SecurityMode.NONE
                ? StringResourceIds.wifi_open : StringResourceIds.wifi_secured));

            if (ssidInfo.isSaved()) {
                // The saved label goes in front of the open or secured text, separated by a comma
                // and a space.
                text.insert(0, context.getString(StringResourceIds.wifi_saved) + ", ");
            }

            holder.getWifiStatus().setText(text.toString());
        }
        /*
        only networks with a negative signal level get a signal icon; saved networks that are not connected
        have a signal of 0 and are displayed without one.
         */
        if (ssidInfo.getSignal() < 0) {
            // A level from 0 to 3 selects the matching entry in one of the two icon tables, chosen
            // by security mode.
            final int level = WifiManager.calculateSignalLevel(ssidInfo.getSignal(), 4); // 4 levels, one per icon.
            holder.getWifiIcon().setImageResource(
                ssidInfo.getSecurity() == SecurityMode.NONE ? OPEN_SIGNAL_ICON[level]
                    : SECURED_SIGNAL_ICON[level]);
        } else {
            // Clears the icon so a reused row does not keep the icon of the network it showed
            // before.
            holder.getWifiIcon().setImageBitmap(null);
        }

        return diagramView;
    }

    /**
     * Class holder is used for performance optimization for {@link BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)} method
     */
    static final class UiHolder {
        private final TextView wifiName;
        private final TextView wifiStatus;
        private final ImageView wifiIcon;
        /**
         * Read from the freshly inflated layout before getView changes any colour, so it holds the
         * layout's own name colours.
         */
        private final ColorStateList defaultNameColors;

        UiHolder(final TextView wifiName, final TextView wifiStatus, final ImageView wifiIcon) {
            this.wifiName = wifiName;
            this.wifiStatus = wifiStatus;
            this.wifiIcon = wifiIcon;
            this.defaultNameColors = wifiName.getTextColors();
        }

        public TextView getWifiName() {
            return wifiName;
        }

        public TextView getWifiStatus() {
            return wifiStatus;
        }

        public ImageView getWifiIcon() {
            return wifiIcon;
        }
    }
}
