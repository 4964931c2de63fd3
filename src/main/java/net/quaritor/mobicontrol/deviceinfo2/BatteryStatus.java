package net.quaritor.mobicontrol.deviceinfo2;

import android.content.Intent;
import android.os.BatteryManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An object that can be used to get useful information about battery.
 * Use {@link BatteryStatusProvider} to get instance of this class.
 * @see BatteryStatusProvider
 */
public class BatteryStatus {
    /**
     * Maps BatteryManager status codes to display text; codes not listed here read as "Unknown".
     */
    private static final Map<Integer, String> STATUS_NAMES = new HashMap<Integer, String>();

    static {
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_CHARGING, "Charging");
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_DISCHARGING, "Discharging");
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_FULL, "Status Full");
        STATUS_NAMES.put(BatteryManager.BATTERY_STATUS_NOT_CHARGING, "Not Charging");
    }

    private final int level;
    private final int voltage;
    private final int status;
    private final int temperature;

    /**
     * Creates an instance of {@link BatteryStatus} based on {@link Intent} created by Android when battery state changes.
     * @param intent the intent with extras in {@link android.os.BatteryManager}
     * @return the instance of {@link BatteryStatus} class
     * @see android.os.BatteryManager
     */
    @NotNull
    static BatteryStatus fromIntent(@NotNull Intent intent) {
        // A missing extra reads as 0 for every field.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        return new BatteryStatus(level, voltage, status, temperature);
    }

    /**
     * A zero voltage forces the level to 0, so an intent with no battery data never reports a
     * charge level.
     */
    BatteryStatus(int level, int voltage, int status, int temperature) {
        this.level = voltage == 0 ? 0 : level;
        this.voltage = voltage;
        this.status = status;
        this.temperature = temperature;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Never null: unmapped status codes give "Unknown".
     */
    public String getStatusText() {
        String text = STATUS_NAMES.get(status);
        return text == null ? "Unknown" : text;
    }

    public int getLevel() {
        return level;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getTemperatureText() {
        return formatTemperature(temperature);
    }

    /**
     * Temperature is in tenths of a degree: 253 gives "25.3 C". A negative value keeps the sign in
     * both parts, so -25 gives "-2.-5 C".
     */
    private static String formatTemperature(int temperature) {
        return new StringBuffer().
                append(temperature / 10).
                append('.').
                append(temperature % 10).
                append(" C").toString();
    }
}
