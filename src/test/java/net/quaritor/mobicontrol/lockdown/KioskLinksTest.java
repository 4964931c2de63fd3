package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Injector;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links on the kiosk page: each URL scheme does what its launcher says when the user taps it. */
@RunWith(RobolectricTestRunner.class)
public class KioskLinksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);
    /**
     * The bus may deliver on another thread while a test iterates the list, so the list must allow
     * concurrent adds.
     */
    private final List<Message2> messages = new CopyOnWriteArrayList<>();
    private Injector injector;
    private WebView web;

    /** Locked down with the given menu items ("name|uri|flag"), the kiosk page on top. */
    private void lockedDown(String... items) throws Exception {
        KioskSupport.enrolledDevice();
        host.launch();
        injector = AgentHost.injector();
        host.runFor(0.5);
        KioskSupport.activateAdmin(app, injector);
        KioskSupport.installApp(app, "com.example.mail", "com.example.mail.Inbox", Intent.CATEGORY_LAUNCHER);
        // MnuNum must equal the number of items written below as MnuNm/MnuPr/MnuFlag with indexes
        // 0..n-1.
        KioskSupport.section(injector, "Kiosk", "MnuNum=" + items.length, "DisableStatusBarExpansion=0");
        for (int i = 0; i < items.length; i++) {
            String[] f = items[i].split("\\|");
            KioskSupport.section(injector, "Kiosk", "MnuNm" + i + "=" + f[0], "MnuPr" + i + "=" + f[1], "MnuFlag" + i + "=" + f[2]);
        }
        KioskSupport.template(injector, "mcportal.htz", "<html><body><MCMENUFULL></body></html>");
        MessageBus bus = injector.getInstance(MessageBus.class);
        // The listener is registered before the kiosk is switched on, so the auto-launch of that
        // activation is captured.
        bus.registerListener(new String[] {"net.quaritor.mobicontrol.lockdown.autolaunch",
                "net.quaritor.mobicontrol.lockdown.menu.refresh", "net.quaritor.mobicontrol.dsNotification.event_log"}, messages::add);
        KioskSupport.script(injector, "notify kiosk on");
        host.runFor(1);
        assertTrue("top: " + host.top(), host.top() instanceof KioskActivity);
        web = (WebView) host.view("webview");
        // This drains the activities the lockdown itself started, so started() only returns what a
        // tap launched.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the lockdown itself started
        }
    }

    /** The user taps a link: true when the kiosk handled it (the page stays), false when the page loads it. */
    private boolean tap(String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    /** The text of a message for the server's event log. */
    private static String text(Message2 m) {
        // Only the first string of the parcelled message is read, which assumes the text is
        // written first.
        android.os.Parcel p = android.os.Parcel.obtain();
        ((android.os.Parcelable) m.getExtras().getParcelable("message")).writeToParcel(p, 0);
        p.setDataPosition(0);
        String text = p.readString();
        p.recycle();
        return text;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linksStartWhatTheirSchemeNames() throws Exception {
        lockedDown("Mail|launch://com.example.mail|0");

        assertTrue(tap("launch://com.example.mail"));
        Intent launch = started();
        assertEquals("com.example.mail", launch.getComponent().getPackageName());
        // "launch" must not clear the task. "launchalways" below must set FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(0, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // ".Inbox" resolves against the package name, giving the class com.example.mail.Inbox.
        assertTrue(tap("launchalways://com.example.mail/.Inbox"));
        Intent always = started();
        assertEquals("com.example.mail.Inbox", always.getComponent().getClassName());
        assertTrue((always.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // "dial" places the call directly with ACTION_CALL instead of opening the dialer.
        assertTrue(tap("dial://5551234"));
        Intent dial = started();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        assertTrue(tap("intentaction://android.settings.WIFI_SETTINGS"));
        assertEquals("android.settings.WIFI_SETTINGS", started().getAction());

        // A bare action name gets the agent's namespace prefix added.
        assertTrue(tap("action://SHOW_MAIN"));
        assertEquals("net.quaritor.mobicontrol.SHOW_MAIN", started().getAction());

        assertTrue(tap("file:///sdcard/manual.pdf"));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    @Test
    public void webAndPageLinksLoadInPlaceAndRefreshReloadsTheMenu() throws Exception {
        lockedDown("Portal|http://127.0.0.1/portal|0");

        // Web links and HTML files load in the page and must start no activity, unlike the PDF
        // above.
        assertFalse(tap("http://127.0.0.1/portal"));
        assertFalse(tap("file:///sdcard/help.html"));
        assertNull(started());

        // "refresh" reaches the menu through the bus, so the bus is settled before the captured
        // messages are read.
        assertTrue(tap("refresh://"));
        AgentHost.settle(injector);
        boolean refreshed = false;
        for (Message2 m : messages) {
            refreshed |= m.isDestination("net.quaritor.mobicontrol.lockdown.menu.refresh");
        }
        assertTrue(refreshed);
    }

    @Test
    public void scriptLinkRunsTheScriptFile() throws Exception {
        lockedDown("Tools|script:///x|0");
        String data = injector.getInstance(DeviceEnvironment.class).getDataDirectory();
        File made = new File(data, "made-by-link");
        File script = KioskSupport.template(injector, "link.cmd", "mkdir " + made.getPath() + "\n");

        assertTrue(tap("script://" + script.getPath()));
        AgentHost.settle(injector);
        host.runFor(0.5);

        assertTrue(made.isDirectory());
    }

    @Test
    public void unknownPackageIsReportedAsAnError() throws Exception {
        lockedDown("Gone|launchalways://com.example.gone|0");

        // An unknown package is not handled, so the page stays as it was, and the failure goes to
        // the server's event log with the package name.
        assertFalse(tap("launchalways://com.example.gone"));
        AgentHost.settle(injector);

        boolean reported = false;
        for (Message2 m : messages) {
            reported |= m.isDestination("net.quaritor.mobicontrol.dsNotification.event_log") && text(m).contains("com.example.gone");
        }
        assertTrue("messages: " + messages, reported);
    }

    @Test
    public void setLocaleLinkWithABadNameIsOnlyLogged() throws Exception {
        // a valid name changes the system configuration, which needs a privileged host (not this one)
        lockedDown("French|setlocale://fr_CA|0");

        // A bad locale name is still handled, so the page stays, but nothing is started.
        assertTrue("handled: the page stays", tap("setlocale://not-a-locale"));
        assertNull(started());
    }

    @Test
    public void autoLaunchItemsStartOncePerActivation() throws Exception {
        // Only an item with flag 1 is launched automatically. The portal item with flag 0 must not
        // appear.
        lockedDown("Mail|launch://com.example.mail|1", "Portal|http://127.0.0.1/portal|0");

        int applied = 0;
        for (Message2 m : messages) {
            if (m.isAction("apply_configuration")) {
                applied++;
                assertEquals("launch://com.example.mail", m.getExtras().getString("uri"));
            }
        }
        assertEquals(1, applied);

        // the kiosk page resumes again: nothing more is launched
        injector.getInstance(MessageBus.class).sendMessage(
                Message2.create("net.quaritor.mobicontrol.lockdown.autolaunch", "resume"));
        AgentHost.settle(injector);
        int after = 0;
        for (Message2 m : messages) {
            after += m.isAction("apply_configuration") ? 1 : 0;
        }
        assertEquals(1, after);
    }
}
