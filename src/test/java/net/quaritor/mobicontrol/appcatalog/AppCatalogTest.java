package net.quaritor.mobicontrol.appcatalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.SSLContext;
import net.quaritor.mobicontrol.appcontrol.HostPackageSystem;
import net.quaritor.mobicontrol.featurecontrol.FeatureHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.packager.PcgBuilder;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.ui.CatalogTaskState;
import net.quaritor.mobicontrol.ui.UiSSLSocketFactory;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;
import org.apache.http.params.BasicHttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app catalog from the program's start: fetched from the catalog server on config-ready, downloads and installs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPackageSystem.Session.class, HostPackageSystem.PackageManager.class})
public class AppCatalogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FeatureHost h = new FeatureHost();
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    /** The catalog screen keeps its last instance in a static field; a new process starts without it. */
    static void forgetLastScreen() throws Exception {
        java.lang.reflect.Field last = net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragment.class.getDeclaredField("singleton");
        last.setAccessible(true);
        last.set(null, null);
    }

    @Before
    public void start() throws Exception {
        HostPackageSystem.reset();
        forgetLastScreen();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        h.start();
        h.put("AppCatalogue", "CatalogURL", base + "/catalog/site1");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String catalog(String... apps) {
        return "{\"Apps\":[" + String.join(",", apps) + "]}";
    }

    private static String app(String name, String id, String type, String installUrl) {
        return "{\"Name\":\"" + name + "\",\"AppID\":\"" + id + "\",\"Type\":\"" + type + "\",\"Version\":\"1.0\",\"InstallURL\":\""
                + installUrl + "\",\"Price\":\"0\"}";
    }

    private List<AppEntry> fetchOnConfigReady() throws Exception {
        h.send("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppCatalogStorage storage = h.get(AppCatalogStorage.class);
        h.await(() -> !storage.getCache().getApps().isEmpty());
        return storage.getCache().getApps();
    }

    @Test
    public void configReadyFetchesTheCatalogAndMarksNewAndInstalledEntries() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.have";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.have";
        shadowOf(h.app.getPackageManager()).installPackage(info);
        served.put("/catalog/json/site1", catalog(app("Tool", "com.example.tool", "Enterprise", base + "/files/tool.apk"),
                app("Have", "com.example.have", "Consumer", ""), app("Web", "com.example.web", "Consumer", "")).getBytes());

        List<AppEntry> apps = fetchOnConfigReady();

        assertEquals(3, apps.size());
        AppCatalogList cache = h.get(AppCatalogStorage.class).getCache();
        assertEquals("Tool", cache.findAppById("com.example.tool").get().getName());
        assertFalse(cache.findAppById("com.example.tool").get().isConsumerType());
        assertTrue(cache.findAppById("com.example.have").get().isInstalled());
        assertEquals(AppInstallState.INSTALL, cache.findAppById("com.example.web").get().getStatus());
        AppCatalogStorage storage = h.get(AppCatalogStorage.class);
        assertTrue(h.await(() -> storage.getNewItemCount() == 2));
        assertEquals("the catalog is kept for later", 3, storage.getStoredItems().size());

        storage.markItemAsRead(cache.findAppById("com.example.web").get());
        assertEquals(1, storage.getStoredItems().stream().filter(AppEntry::isSelected).count());
        h.send("net.quaritor.mobicontrol.agentWipe", null);
        assertTrue(h.await(() -> storage.getStoredItems().isEmpty()));
    }

    @Test
    public void theConfigurableFilterListsTheEntriesWithAConfigurationUri() throws Exception {
        served.put("/catalog/json/site1", catalog(app("Web", "com.example.web", "Consumer", "").replace("}",
                ",\"ConfigurationUriTemplate\":\"app://web\"}"), app("New", "com.example.new", "Consumer", "")).getBytes());
        fetchOnConfigReady();
        AppCatalogStorage storage = h.get(AppCatalogStorage.class);
        storage.markItemAsRead(storage.getCache().findAppById("com.example.web").get());

        List<AppEntry> shown = storage.getCache().getSortedApps(0, AppFilter.FLAG_CONFIG_URI);
        assertEquals(1, shown.size());
        assertEquals("com.example.web", shown.get(0).getAppId());
    }

    @Test
    public void enterpriseEntryIsDownloadedWholeAndAPlayEntryOpensTheMarket() throws Exception {
        File apk = PcgBuilder.apk(tmp.getRoot(), "com.example.tool");
        served.put("/files/tool.apk", Files.readAllBytes(apk.toPath()));
        served.put("/catalog/json/site1", catalog(app("Tool", "com.example.tool", "Enterprise", base + "/files/tool.apk"),
                app("Web", "com.example.web", "Consumer", "")).getBytes());
        List<AppEntry> apps = fetchOnConfigReady();
        List<long[]> ends = Collections.synchronizedList(new ArrayList<long[]>());
        List<String> files = Collections.synchronizedList(new ArrayList<String>());
        h.get(MessageBus.class).register("net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE", new MessageListener() {
            @Override
            public void receive(Message2 message) {
                int state = message.getExtraData().getInt(CatalogProcessor.BUNDLE_CATALOG_TASK_STATE);
                if (state == CatalogTaskState.DOWNLOAD_END.toInt()) {
                    // the catalog screen installs the file when it hears this
                    String file = message.getExtraData().getString(CatalogProcessor.BUNDLE_APP_FILE_NAME);
                    files.add(file);
                    ends.add(new long[] {new File(file).length()});
                }
            }
        });

        CatalogProcessor catalog = h.get(CatalogProcessor.class);
        catalog.beginDownloadAndInstall(byId(apps, "com.example.tool"));
        assertTrue(h.await(() -> !ends.isEmpty()));
        assertEquals("the whole file is there when the end is told", apk.length(), ends.get(0)[0]);
        assertEquals(h.get(DeviceEnvironment.class).getDownloadDirectory() + "tool.apk", files.get(0));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(files.get(0)).toPath()));

        while (shadowOf(h.app).getNextStartedActivity() != null) {
            // screens the start opened
        }
        catalog.beginDownloadAndInstall(byId(apps, "com.example.web"));
        Intent chooser = shadowOf(h.app).getNextStartedActivity();
        assertNotNull(chooser);
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.example.web", market.getDataString());
    }

    @Test
    public void aMissingDownloadIsReportedAsAnErrorAndAnUnknownSchemeIsNotFetched() throws Exception {
        served.put("/catalog/json/site1", catalog(app("Gone", "com.example.gone", "Enterprise", base + "/files/gone.apk"),
                app("Ftp", "com.example.ftp", "Enterprise", "ftp://127.0.0.1/ftp.apk")).getBytes());
        List<AppEntry> apps = fetchOnConfigReady();
        List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
        h.get(MessageBus.class).register("net.quaritor.mobicontrol.appcatalog.TASK_STATE_CHANGE", new MessageListener() {
            @Override
            public void receive(Message2 message) {
                states.add(message.getExtraData().getInt(CatalogProcessor.BUNDLE_CATALOG_TASK_STATE));
            }
        });
        h.get(CatalogProcessor.class).beginDownloadAndInstall(byId(apps, "com.example.gone"));
        assertTrue(h.await(() -> states.contains(CatalogTaskState.DOWNLOAD_ERROR.toInt())));
        assertFalse(states.contains(CatalogTaskState.DOWNLOAD_END.toInt()));

        states.clear();
        h.get(CatalogProcessor.class).beginDownloadAndInstall(byId(apps, "com.example.ftp"));
        assertTrue(h.await(() -> states.contains(CatalogTaskState.DOWNLOAD_ERROR.toInt())));
        assertFalse(new File(h.get(DeviceEnvironment.class).getDownloadDirectory() + "ftp.apk").exists());
    }

    @Test
    public void aFinishedDownloadIsNotShownAsInstallingWhenTheStatusIsRefreshed() throws Exception {
        served.put("/files/tool.apk", Files.readAllBytes(PcgBuilder.apk(tmp.getRoot(), "com.example.tool").toPath()));
        served.put("/catalog/json/site1", catalog(app("Tool", "com.example.tool", "Enterprise", base + "/files/tool.apk")).getBytes());
        AppEntry tool = byId(fetchOnConfigReady(), "com.example.tool");
        CatalogProcessor catalog = h.get(CatalogProcessor.class);
        catalog.beginDownloadAndInstall(tool);
        assertTrue("INSTALLING only while the download runs", h.await(() -> {
            tool.setStatus(AppInstallState.INSTALL);
            catalog.updateInstallationStatus();
            return tool.getStatus() == AppInstallState.INSTALL;
        }));
    }

    @Test
    public void theHttpsSocketFactoryConnectsToTheCatalogHost() throws Exception {
        try (ServerSocket catalogHost = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
                Socket socket = new Socket()) {
            new UiSSLSocketFactory(SSLContext.getDefault()).connectSocket(socket, "127.0.0.2", catalogHost.getLocalPort(), null, 0,
                    new BasicHttpParams());
            assertTrue(socket.isConnected());
        }
    }

    private static AppEntry byId(List<AppEntry> apps, String id) {
        return apps.stream().filter(a -> a.getAppId().equals(id)).findFirst().get();
    }
}
