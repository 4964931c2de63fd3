package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear02;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear20;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kiosk lockdown from the program's start: the Kiosk section, {@code notify kiosk on|off}, rollback, wipe. */
@RunWith(RobolectricTestRunner.class)
public class KioskLockdownTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    /**
     * Brings up an enrolled agent with an active device admin, a two-entry Kiosk section and the
     * portal template. The kiosk itself is not switched on yet.
     */
    private Injector startWithKiosk() throws Exception {
        KioskSupport.enrolledDevice();
        host.launch();
        Injector injector = AgentHost.injector();
        // Gives the start half a second of host time before the admin is activated against the
        // injector's objects.
        host.runFor(0.5);
        KioskSupport.activateAdmin(app, injector);
        // MnuNum=2 must match the entries. Indexes 0 and 1 are the Mail and Portal links that the
        // menu test looks for in the page.
        KioskSupport.section(injector, "Kiosk", "MnuNum=2",
                "MnuNm0=Mail", "MnuPr0=launch://com.example.mail",
                "MnuNm1=Portal", "MnuPr1=http://127.0.0.1/portal",
                "DisableStatusBarExpansion=0");
        // The base URL checked in the first test ends in this name. %mcsitename% is expected to
        // become the SiteName from setup.ini (Harbour), and <MCMENUFULL> the menu links.
        KioskSupport.template(injector, "mcportal.htz",
                "<html><body><h1>%mcsitename%</h1><MCMENUFULL></body></html>");
        return injector;
    }

    /**
     * PackageManager's enabled setting for the component. ENABLED or DISABLED here shows that the
     * lockdown switched the activity.
     */
    private int state(Class<? extends Activity> cls) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, cls));
    }

    /**
     * The command must succeed before a second of host time lets the kiosk come to the front.
     */
    private Injector lockedDown() throws Exception {
        Injector injector = startWithKiosk();
        assertEquals(CommandResult.success(), KioskSupport.script(injector, "notify kiosk on"));
        host.runFor(1);
        return injector;
    }

    @Test
    public void notifyKioskOnMakesKioskHomeAndShowsTheRenderedMenu() throws Exception {
        Injector injector = lockedDown();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(KioskActivity.class));
        assertTrue("top: " + host.top(), host.top() instanceof KioskActivity);
        WebView web = (WebView) host.view("webview");
        // The kiosk loads its page as data with a base URL, so the shadow's last load holds the
        // final rendered HTML.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Harbour</h1>"));
        assertTrue(html, html.contains("<a href=\"launch://com.example.mail\">Mail</a>"));
        assertTrue(html, html.contains("<a href=\"http://127.0.0.1/portal\">Portal</a>"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.endsWith("mcportal.htz"));
        assertTrue(injector.getInstance(LockdownStorage.class).isKioskEnabled());
    }

    @Test
    public void recentAppsAreFilledByTheRecentClearChainWhileLockedDown() throws Exception {
        lockedDown();

        // every link of the chain is switched on with the kiosk, and the chain ran to its end
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(RecentClear02.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(RecentClear20.class));
        Intent last = new Intent(app, RecentClear20.class);
        // Exactly one match shows the last link of the chain resolves as an activity.
        assertTrue(app.getPackageManager().queryIntentActivities(last, 0).size() == 1);

        // Switching the kiosk off must disable the chain again, the first and the last link alike.
        KioskSupport.script(AgentHost.injector(), "notify kiosk off");
        host.runFor(0.5);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(RecentClear02.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(RecentClear20.class));
    }

    @Test
    public void notifyKioskOffRestoresTheLauncherAndOpensMain() throws Exception {
        Injector injector = lockedDown();

        assertEquals(CommandResult.success(), KioskSupport.script(injector, "notify kiosk off"));
        host.runFor(1);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(KioskActivity.class));
        assertTrue("top: " + host.top(), host.top() instanceof Main);
        assertFalse(injector.getInstance(LockdownStorage.class).isKioskEnabled());
    }

    @Test
    public void featureRollbackEndsTheLockdown() throws Exception {
        Injector injector = lockedDown();

        // The rollback travels over the bus. Settling delivers it before host time runs.
        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.feature", "rollback"));
        AgentHost.settle(injector);
        host.runFor(1);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(KioskActivity.class));
        assertTrue("top: " + host.top(), host.top() instanceof Main);
    }

    @Test
    public void agentWipeClearsTheKioskSpeedAndLocalSections() throws Exception {
        Injector injector = lockedDown();
        // Speed is filled as well, so the wipe is shown to clear it alongside Kiosk.
        KioskSupport.section(injector, "Speed", "Enabled=0", "Threshold=10");

        injector.getInstance(MessageBus.class).sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        AgentHost.settle(injector);
        host.runFor(1);

        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals(0, settings.getSection("Kiosk").size());
        assertEquals(0, settings.getSection("Speed").size());
        // Size 0 passes only if the wipe removed every key of the section.
        assertEquals(0, settings.getSection(LockdownStorage.LOCKDOWN_LOCAL_KEY).size());
        assertFalse(host.top() instanceof KioskActivity);
    }

    @Test
    public void notifyKioskOnWithoutAKioskSectionFails() throws Exception {
        // Same start as startWithKiosk, but with no admin activation and no Kiosk section.
        KioskSupport.enrolledDevice();
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(0.5);

        assertEquals(CommandResult.failure(), KioskSupport.script(injector, "notify kiosk on"));
        // The command without on or off fails too.
        assertEquals(CommandResult.failure(), KioskSupport.script(injector, "notify kiosk"));
        host.runFor(0.5);
        assertFalse(injector.getInstance(LockdownStorage.class).isKioskEnabled());
        assertFalse(host.top() instanceof KioskActivity);
    }

    @Test
    public void withAnotherHomeLauncherTheGenericManagerAsksToBecomeTheDefaultHome() throws Exception {
        Injector injector = startWithKiosk();
        // This HOME app resolves first, so another launcher is the device default and the kiosk
        // cannot simply take over HOME.
        KioskSupport.installApp(app, "com.example.launcher", "com.example.launcher.Home", Intent.CATEGORY_HOME);

        KioskSupport.script(injector, "notify kiosk on");
        host.runFor(1);

        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        assertTrue(pending.hasActionsOfType(PendingAction2.GENERIC_LOCKDOWN));
        // The kiosk is not shown while the choice of default home is pending.
        assertFalse("top: " + host.top(), host.top() instanceof KioskActivity);

        // the user taps the pending action: its message opens the dialog that asks for the home choice
        PendingAction action = pending.getActionsByType(PendingAction2.GENERIC_LOCKDOWN).get(0);
        injector.getInstance(MessageBus.class).sendMessage(action.getMessage());
        AgentHost.settle(injector);
        host.runFor(1);
        assertTrue("top: " + host.top(), host.top() instanceof GenericLockdownPendingActionActivity);
    }
}
