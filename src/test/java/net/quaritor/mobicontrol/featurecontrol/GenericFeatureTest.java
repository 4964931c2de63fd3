package net.quaritor.mobicontrol.featurecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import java.time.Duration;
import net.quaritor.mobicontrol.featurecontrol.feature.bluetooth.Enterprise22BtDiscoverableFeature;
import net.quaritor.mobicontrol.script.CommandResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Device features on a plain Android device, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class GenericFeatureTest {

    private final FeatureHost h = new FeatureHost();

    @Test
    public void cameraIsDisabledWhenTheAdminIsEnabledAndWipedByScript() throws Exception {
        h.start();
        h.feature("DisableCamera", true);
        h.enableAdmin();
        assertTrue(h.await(() -> h.dpm().getCameraDisabled(h.admin())));

        CommandResult result = h.script("apply DeviceFeature wipe");
        assertEquals(CommandResult.SUCCESS, result);
        assertTrue(h.await(() -> !h.dpm().getCameraDisabled(h.admin())));
    }

    @Test
    public void serviceStartupAppliesAndRollbackMessageUndoes() throws Exception {
        shadowOf(h.dpm()).setActiveAdmin(h.admin());
        h.start();
        h.feature("DisableCamera", true);
        h.send("net.quaritor.mobicontrol.service.startup", null);
        assertTrue(h.await(() -> h.dpm().getCameraDisabled(h.admin())));

        h.send("net.quaritor.mobicontrol.feature", "rollback");
        assertTrue(h.await(() -> !h.dpm().getCameraDisabled(h.admin())));
    }

    @Test
    public void agentWipeUndoesAndNothingAppliesWithoutAdmin() throws Exception {
        h.start();
        h.feature("DisableCamera", true);
        h.script("apply DeviceFeature");
        h.host.runFor(1);
        assertFalse("no admin, no restriction", h.dpm().getCameraDisabled(null));

        h.enableAdmin();
        assertTrue(h.await(() -> h.dpm().getCameraDisabled(h.admin())));
        h.send("net.quaritor.mobicontrol.agentWipe", null);
        assertTrue(h.await(() -> !h.dpm().getCameraDisabled(h.admin())));
    }

    @Test
    public void scriptWithUnknownArgumentFails() throws Exception {
        h.start();
        h.enableAdmin();
        assertEquals(CommandResult.FAILURE, h.script("apply DeviceFeature bogus"));
    }

    @Test
    public void copiedTextIsClearedAndAToastSaysSo() throws Exception {
        h.start();
        h.feature("DisableClipboard", true);
        h.enableAdmin();
        ClipboardManager clipboard = (ClipboardManager) h.app.getSystemService(Context.CLIPBOARD_SERVICE);
        h.host.runFor(1);

        clipboard.setPrimaryClip(ClipData.newPlainText("l", "secret"));
        assertTrue(h.await(() -> clipboard.getText() == null || clipboard.getText().length() == 0));
        assertTrue(h.await(() -> ShadowToast.shownToastCount() > 0));
    }

    @Test
    public void legacyWifiSwitchIsTurnedOffAndBackOffWhenTheUserTurnsItOn() throws Exception {
        WifiManager wifi = (WifiManager) h.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        h.start();
        h.feature("DisableWifi", true);
        h.enableAdmin();
        assertTrue(h.await(() -> !wifi.isWifiEnabled()));
        wifiState(WifiManager.WIFI_STATE_DISABLED);

        wifi.setWifiEnabled(true);
        wifiState(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(h.await(() -> !wifi.isWifiEnabled()));
        assertTrue(h.await(() -> ShadowToast.shownToastCount() > 0));

        h.send("net.quaritor.mobicontrol.feature", "rollback");
        assertTrue(h.await(wifi::isWifiEnabled));
    }

    @Test
    public void marketIsDisabledByTheLegacySwitchAndAllowedAgainOnRollback() throws Exception {
        PackageManager pm = h.app.getPackageManager();
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(pm).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(pm).addIntentFilterForActivity(market, filter);
        h.start();
        h.enableAdmin();
        h.feature("DisableAndroidMarket", true);

        assertEquals(CommandResult.SUCCESS, h.script("apply DeviceFeature"));
        assertTrue(h.await(() -> pm.getApplicationEnabledSetting("com.android.vending")
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED));

        h.send("net.quaritor.mobicontrol.feature", "rollback");
        assertTrue(h.await(() -> pm.getApplicationEnabledSetting("com.android.vending")
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
    }

    @Test
    public void indefiniteBluetoothDiscoverabilityIsStillCutAfterTheLimitIsAppliedAgain() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        bt.setDiscoverableTimeout(Duration.ofSeconds(120));
        h.start();
        // the platform-signed build's feature, as its module has the program's injector make it
        Enterprise22BtDiscoverableFeature feature = h.get(Enterprise22BtDiscoverableFeature.class);
        h.settle();
        h.feature("DisableBTLimitedDiscoverableMode", true);
        feature.apply();
        feature.apply();

        bt.setDiscoverableTimeout(Duration.ZERO);
        bt.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        assertTrue(h.await(() -> bt.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE));
    }

    @Test
    public void limitingBluetoothDiscoverabilityLeavesAConnectableOnlyDeviceHidden() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        bt.setDiscoverableTimeout(Duration.ofSeconds(120));
        bt.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        h.start();
        Enterprise22BtDiscoverableFeature feature = h.get(Enterprise22BtDiscoverableFeature.class);
        h.settle();
        h.feature("DisableBTLimitedDiscoverableMode", true);
        feature.apply();

        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE, bt.getScanMode());
    }

    @Test
    public void roamingDataTheLegacySwitchTurnedOffComesBackWhenRoamingEnds() throws Exception {
        ContentResolver resolver = h.app.getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.DATA_ROAMING, 1);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true);
        mobile.setRoaming(true);
        shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        h.start();
        h.feature("DisableRoamingDataUsage", true);
        h.enableAdmin();
        assertTrue(h.await(() -> Settings.Secure.getInt(resolver, Settings.Secure.DATA_ROAMING, 1) == 0));

        mobile.setRoaming(false);
        Iterable<PhoneStateListener> listeners = ReflectionHelpers.callInstanceMethod(
                shadowOf((TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE)), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE));
        for (PhoneStateListener listener : listeners) {
            listener.onDataConnectionStateChanged(TelephonyManager.DATA_DISCONNECTED, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        }
        assertTrue(h.await(() -> Settings.Secure.getInt(resolver, Settings.Secure.DATA_ROAMING, 0) == 1));
    }

    private void wifiState(int state) throws Exception {
        h.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra("wifi_state", state));
        h.settle();
    }
}
