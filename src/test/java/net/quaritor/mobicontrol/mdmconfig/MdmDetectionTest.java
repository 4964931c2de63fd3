package net.quaritor.mobicontrol.mdmconfig;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.google.inject.Injector;
import java.util.ArrayList;
import java.util.Arrays;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Vendor and MDM API detection at the start, and "_resetfailedrcdetectionflag". */
@RunWith(RobolectricTestRunner.class)
public class MdmDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    @Test
    @Config(application = SamsungApp.class)
    public void vendorDeviceIsDetectedWithItsMdmVersionAndItsModulesAreChosen() throws Exception {
        Injector injector = AgentHost.injector();
        ApiConfiguration api = injector.getInstance(AgentConfiguration.class).getApiConfiguration();
        assertEquals(Vendor.SAMSUNG, api.getVendor());
        assertTrue(api.toString(), api.isActiveMdm(KnownMdm.SAMSUNG_MDM401));
        assertTrue(injector.getInstance(MdmVersionProvider.class) instanceof SamsungMdmVersionService);
        assertEquals("4.0.1", injector.getInstance(MdmVersionProvider.class).getMdmVersion().get());
    }

    @Test
    public void plainDeviceRunsWithTheGenericConfiguration() throws Exception {
        Injector injector = AgentHost.injector();
        ApiConfiguration api = injector.getInstance(AgentConfiguration.class).getApiConfiguration();
        assertEquals(Vendor.GENERIC, api.getVendor());
        assertFalse(api.isActiveMdm(KnownMdm.SAMSUNG_MDM401));
        assertFalse(injector.getInstance(MdmVersionProvider.class).getMdmVersion().isPresent());
    }

    @Test
    public void supportedMdmsFollowTheChainDownToCompatibility() {
        assertEquals(Arrays.asList(KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21),
                new ArrayList<>(KnownMdm.SAMSUNG_MDM21.listSupportedMdms()));
        assertEquals(Arrays.asList(KnownMdm.COMPATIBILITY), new ArrayList<>(KnownMdm.COMPATIBILITY.listSupportedMdms()));
        assertEquals(Arrays.asList(KnownMdm.NONE), new ArrayList<>(KnownMdm.NONE.listSupportedMdms()));
    }

    @Test
    public void resetCommandAllowsRemoteControlDetectionAgainAfterThreeFailedTries() throws Exception {
        Injector injector = AgentHost.injector();
        // the start's detection finished: the counter of unfinished tries is back to 0
        assertEquals(0, app.getSharedPreferences(DetectionStatus.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(DetectionStatus.KEY_STATUS_COUNTER, -1));
        // three starts died during detection: the next start skips it
        app.getSharedPreferences(DetectionStatus.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(DetectionStatus.KEY_STATUS_COUNTER, DetectionStatus.MAX_STATUS_COUNT).commit();
        assertEquals(Arrays.asList(RcType.NONE), new DetectionStatus(app).getApis());

        assertTrue(Payloads.run(injector, "_resetfailedrcdetectionflag").isSuccessful());
        assertEquals(0, app.getSharedPreferences(DetectionStatus.PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(DetectionStatus.KEY_STATUS_COUNTER, -1));
        assertFalse(new DetectionStatus(app).getApis().contains(RcType.NONE));
    }
}
