package net.quaritor.mobicontrol.BroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.core.BusProbe;
import net.quaritor.mobicontrol.messagebus.Message2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** System broadcasts: the manifest's DelayedBroadcastReceiver -> BroadcastService -> a bus message carrying the same intent. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRelayTest {

    /**
     * Bus destinations for relayed broadcasts carry this prefix; the uninstall destination does
     * not.
     */
    private static final String PREFIX = "net.quaritor.mobicontrol.BroadcastReceiver.";

    @Test
    public void systemBroadcastsReachTheBusWithTheirExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.Host host = new Launcher.Host(app);
        Injector injector = AgentHost.injector();
        // The probe listens before anything is broadcast, so no relayed message is missed.
        BusProbe probe = BusProbe.on(injector, PREFIX + "BOOT_COMPLETE", PREFIX + "PACKAGE_INSTALLED", PREFIX + "USER_PRESENT",
                "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).putExtra("k", "v"));
        // Robolectric registers a manifest receiver with its actions only, so an intent with data (package:...)
        // matches none; the system's delivery to the manifest receiver is done by hand for those.
        new DelayedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.example.added")).putExtra(Intent.EXTRA_UID, 10123));
        // The removal intent also carries data, so it is delivered by hand, like the added one.
        new DelayedBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.gone")));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // This runs the main looper and starts the BroadcastService that the receiver asked for;
        // without it nothing reaches the bus.
        host.pump();

        Intent boot = relayed(probe.await(host, injector, PREFIX + "BOOT_COMPLETE", 5));
        assertEquals("v", boot.getStringExtra("k"));
        Intent added = relayed(probe.await(host, injector, PREFIX + "PACKAGE_INSTALLED", 5));
        // The package name is the data URI's scheme-specific part, without "package:".
        assertEquals("com.example.added", added.getData().getSchemeSpecificPart());
        assertEquals(10123, added.getIntExtra(Intent.EXTRA_UID, -1));
        Intent removed = relayed(probe.await(host, injector, "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED", 5));
        assertEquals("com.example.gone", removed.getData().getSchemeSpecificPart());
        assertNotNull(relayed(probe.await(host, injector, PREFIX + "USER_PRESENT", 5)));
    }

    private static Intent relayed(Message2 message) {
        assertNotNull("relayed to the bus", message);
        // The relayed intent travels as a Parcelable under BroadcastService.DATA_INTENT.
        Intent intent = message.getData().getParcelable(BroadcastService.DATA_INTENT);
        assertNotNull(intent);
        return intent;
    }
}
