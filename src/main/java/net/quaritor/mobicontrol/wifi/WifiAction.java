/*
 * Kind of Wi-Fi change; its name travels in settings-changed messages, and ADD or UPDATE selects
 * the extra failure report.
 */
package net.quaritor.mobicontrol.wifi;

public enum WifiAction {
    WIFI_UNKNOWN, WIFI_ADD, WIFI_UPDATE, WIFI_DELETE
}
