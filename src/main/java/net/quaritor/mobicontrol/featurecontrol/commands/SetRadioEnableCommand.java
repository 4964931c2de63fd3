package net.quaritor.mobicontrol.featurecontrol.commands;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Script command {@code setradioenable wifi|bluetooth 0|1}: switches a radio off or on.
 */
public class SetRadioEnableCommand implements Command {
    static final String WIFI = "wifi";
    static final String BLUETOOTH = "bluetooth";

    private final Context context;
    private final Logger logger;

    @Inject
    public SetRadioEnableCommand(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args == null || args.length < 2) {
            logger.error("[SetRadioEnableCommand] expected: setradioenable wifi|bluetooth 0|1", null);
            return CommandResult.failure();
        }
        final String radio = args[0].trim();
        // Any second argument other than "1" means disable; for example "on" turns the radio off.
        final boolean enable = "1".equals(args[1].trim());
        logger.infoFormat("[SetRadioEnableCommand] %s enable=%s", radio, enable);
        final boolean done;
        // Radio names match case-insensitively, so "WiFi" and "BLUETOOTH" are both accepted.
        if (WIFI.equalsIgnoreCase(radio)) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Success needs both a Wi-Fi service and a true result from setWifiEnabled.
            done = wifiManager != null && wifiManager.setWifiEnabled(enable);
        } else if (BLUETOOTH.equalsIgnoreCase(radio)) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A missing adapter, or a false result from enable or disable, both turn into a
            // failure result.
            done = adapter != null && (enable ? adapter.enable() : adapter.disable());
        } else {
            logger.error("[SetRadioEnableCommand] unknown radio: " + radio, null);
            done = false;
        }
        return done ? CommandResult.success() : CommandResult.failure();
    }
}
