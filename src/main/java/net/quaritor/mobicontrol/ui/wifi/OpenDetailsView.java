package net.quaritor.mobicontrol.ui.wifi;

import android.widget.LinearLayout;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

/**
 * Open security details view is used when user select <em>Open</em> security policy for
 * access point.
 * @see net.quaritor.mobicontrol.ui.wifi.PasswordDetailsView#PasswordDetailsView(android.widget.LinearLayout, net.quaritor.mobicontrol.ui.wifi.ModificationListener)
 */
public class OpenDetailsView extends SecurityDetailsView {

    /**
     * Open details view doesn't have any additional elements or processing.
     *
     * @param parentView panel which will handles all layouts for underlying auth views.
     * @param listener   listener which will handle view modification process (not null).
     */
    public OpenDetailsView(final LinearLayout parentView, final ModificationListener listener) {
        super(parentView, listener);

        Preconditions2.checkNotNull(listener, "listener parameter can't be null.");
    }

    @Override
    public void updateUi(final WifiSettings wifiSettings) {
    }

    @Override
    public void updateWifiSettings(final WifiSettingsBuilder builder) {
        //we do nothing.
    }
}
