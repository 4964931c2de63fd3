package net.quaritor.mobicontrol.shield.webfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.inject.Injector;
import com.obdator.licensing.LicenseService;

import java.util.Arrays;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.lockdown.KioskSupport;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.shield.ShieldSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web filter from the program's start: its settings are read, and {@code apply WebFilter} is refused at the licence. */
@RunWith(RobolectricTestRunner.class)
public class WebFilterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void applyWebFilterIsRefusedAtTheLicenceAsAnUnsupportedFeature() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        ShieldSupport.ServerLog server = new ShieldSupport.ServerLog(injector);
        KioskSupport.section(injector, "Webfilter", "Enabled=1", "BlkUrl=127.0.0.1/blocked", "WebFiltrCats=3",
                "Cat0=Dating", "Cat1=NoSuchCategory", "Cat2=StreamingMedia", "WhiteUrlCnt=1", "Url0=http://intranet.example",
                "IgnrDomain0=1");
        // Requests are counted from here, since the list may already hold earlier ones.
        int asked = LicenseService.getRequests().size();

        assertEquals(CommandResult.success(), KioskSupport.script(injector, "apply WebFilter"));
        ShieldSupport.waitFor("server told", () -> server.has(EventType.FEATURE_NOT_SUPPORTED,
                app.getString(StringResourceIds.cmd_filter_web_filter)));
        // Lets remaining looper work run before checking that nothing was bound or asked.
        host.runFor(0.3);

        WebfilterConfig config = injector.getInstance(WebfilterConfigStorage.class).get();
        assertEquals(Arrays.asList(Category.Dating, Category.StreamingMedia), config.getBlockedCategories());
        assertEquals("http://127.0.0.1/blocked", config.getBlockPageUrl());
        assertEquals("http://intranet.example", config.getWhitelist().get(0).getUrl());
        assertTrue(config.getWhitelist().get(0).isIgnoreDomain());
        // no key was ever accepted: the licence service is not asked, and the browser app is never bound
        assertEquals(asked, LicenseService.getRequests().size());
        // No service of any app was bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aConfigurationWithoutBlockPageIsReadWithNone() throws Exception {
        Injector injector = ShieldSupport.start(host, app);
        KioskSupport.section(injector, "Webfilter", "Enabled=1", "WebFiltrCats=1", "Cat0=Dating");

        WebfilterConfig config = injector.getInstance(WebfilterConfigStorage.class).get();

        // With no block page in the section, the URL is the empty string, not null.
        assertEquals("", config.getBlockPageUrl());
        assertEquals(Arrays.asList(Category.Dating), config.getBlockedCategories());
    }
}
