package net.quaritor.mobicontrol.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import net.quaritor.mobicontrol.appcontrol.HostPackageSystem;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.packager.PcgBuilder;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.RealTabHost;
import net.quaritor.mobicontrol.ui.Screens;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The catalog screen of a registered agent: the fetched catalog in its two tabs, and an install tapped there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class, RealTabHost.class, RealTabHost.Spec.class})
public class AppCatalogScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FeatureHost h = new FeatureHost();
    private HttpServer server;

    @After
    public void stop() throws Exception {
        // server is still null when the test fails before creating it.
        if (server != null) {
            server.stop(0);
        }
        // The screen's static instance would otherwise carry over into the next test.
        AppCatalogTest.forgetLastScreen();
    }

    private List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AppEntry) {
                out.add(((AppEntry) item).getName());
            }
        }
        return out;
    }

    @Test
    public void catalogIsShownInItsTabsAndAnEnterpriseAppIsInstalledFromIt() throws Exception {
        // HostPackageSystem and the screen instance are static, so both are reset before this
        // test.
        HostPackageSystem.reset();
        AppCatalogTest.forgetLastScreen();
        byte[] apk = Files.readAllBytes(PcgBuilder.apk(tmp.getRoot(), "com.example.tool").toPath());
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Tool is an enterprise entry with an install URL. Web is a consumer entry with none.
        byte[] json = ("{\"Apps\":[{\"Name\":\"Tool\",\"AppID\":\"com.example.tool\",\"Type\":\"Enterprise\",\"Version\":\"1\",\"InstallURL\":\""
                + base + "/files/tool.apk\"},{\"Name\":\"Web\",\"AppID\":\"com.example.web\",\"Type\":\"Consumer\",\"Version\":\"1\"}]}").getBytes();
        server.createContext("/", exchange -> {
            // Paths holding "/json/" get the catalog and every other path gets the APK, so one
            // server answers both the catalog fetch and the download.
            byte[] body = exchange.getRequestURI().getPath().contains("/json/") ? json : apk;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The screen under test is the one of a registered agent.
        Screens.registeredSetup();
        h.start();
        h.put("AppCatalogue", "CatalogURL", base + "/catalog/site1");
        h.send("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", null);
        // Advances the main looper by 11 s of virtual time, so delayed work posted at config-ready
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Both entries must be cached before the screen is opened.
        assertTrue(h.await(() -> h.get(AppCatalogStorage.class).getCache().getApps().size() == 2));

        // The message shows which screen is on top when this fails.
        assertTrue(String.valueOf(h.host.top()), h.host.top() instanceof Main);
        shadowOf((ListView) h.host.view("menu")).performItemClick(0);
        h.host.runFor(0.5);
        // The first tab lists only the consumer entry. The enterprise one is in tab 1.
        assertEquals("the market tab opens first", java.util.Collections.singletonList("Web"),
                names((ListView) h.host.top().findViewById(android.R.id.list)));
        ((TabHost) h.host.top().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        h.host.runFor(0.3);
        ListView list = (ListView) h.host.top().findViewById(android.R.id.list);
        assertEquals(java.util.Collections.singletonList("Tool"), names(list));

        android.view.View row = null;
        // The adapter can hold items that are not AppEntry, so they are skipped here and in
        // names().
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            if (list.getAdapter().getItem(i) instanceof AppEntry) {
                row = list.getAdapter().getView(i, null, list);
            }
        }
        // row stays null if the tab has no AppEntry, and this line then fails with a
        // NullPointerException.
        row.findViewById(ViewIds.downloadButton).performClick();
        // The tap downloads the APK from the server and installs it through the shadowed package
        // system.
        assertTrue(h.await(() -> HostPackageSystem.installed.contains("com.example.tool")));
    }
}
