package net.quaritor.mobicontrol.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
import com.google.inject.Injector;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryAdapter;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment;
import net.quaritor.mobicontrol.util.TimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Content library: info (80), sync (81) and blocks (82) put two versions of a file in the library; the old one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ContentLibraryTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());

    @Test
    public void infoSyncAndBlocksLandTwoVersionsAndTheOldOneCanBeDeleted() throws Exception {
        try (ServerSession server = new ServerSession("expect 22 60", "error 0", "wait 1",
                "send 80 i:0 i:0 i:2 " + item(7, 1) + " " + item(7, 2), "wait 1",
                "send 81 i:1 i:2 l:16 i:0 i:0", "wait 1",
                "send 82 i:0 i:7 i:1 i:1 i:0 i:102400 z:" + hex("version one\n"),
                "send 82 i:0 i:7 i:2 i:2 i:0 i:8 z:" + hex("version "),
                "send 82 i:0 i:7 i:2 i:2 i:1 i:8 z:" + hex("two\n"), "wait 1",
                "send 81 i:2 i:0 l:0 i:0 i:0", "expect 81 10", "wait 30")) {
            server.writeSetup();
            host.launch();
            Injector injector = AgentHost.injector();
            ContentManagementStorage store = injector.getInstance(ContentManagementStorage.class);
            for (int i = 0; i < 120 && server.received(81).size() < 2; i++) {
                host.runFor(0.5);
            }
            host.runFor(1);

            ContentInfo v1 = store.getByFileIdAndVersion(7, 1);
            ContentInfo v2 = store.getByFileIdAndVersion(7, 2);
            assertEquals("version one\n", read(v1.getFile()));
            assertEquals("version two\n", read(v2.getFile()));
            assertTrue("downloaded", v1.isSelected() && v2.isSelected());
            assertEquals(2, store.listVersions(7).size());
            assertTrue("in the content folder: " + v1.getFile(), v1.getFile().getPath().contains("/app_contentmgmt/docs/"));

            ContentFileManager library = injector.getInstance(ContentFileManager.class);
            assertTrue(library.canDeleteOldVersions(v2));
            library.deleteOldVersions(v2);
            assertFalse(v1.getFile().exists());
            assertFalse(store.getByFileIdAndVersion(7, 1).isSelected());
            assertTrue(v2.getFile().exists());
        }
    }

    @Test
    public void backFromASubfolderShowsItsParentFolder() throws Exception {
        try (ServerSession server = new ServerSession("expect 22 60", "error 0", "wait 1",
                "send 80 i:0 i:0 i:1 " + item(7, 1).replace("docs/", "docs/sub/"), "wait 30")) {
            server.writeSetup();
            host.launch();
            Injector injector = AgentHost.injector();
            ContentManagementStorage store = injector.getInstance(ContentManagementStorage.class);
            for (int i = 0; i < 120 && store.getByFileIdAndVersion(7, 1) == null; i++) {
                host.runFor(0.5);
            }
            host.runFor(1);
            Main main = (Main) host.top();
            shadowOf((ListView) host.view("menu")).performItemClick(1);
            host.runFor(0.5);
            ContentLibraryFragment library = (ContentLibraryFragment) main.getSupportFragmentManager().findFragmentById(ViewIds.contentFragment);
            shadowOf(library.getListView()).performItemClick(1);
            host.runFor(0.5);
            assertEquals("docs", title());
            assertEquals("the subfolder is in its folder", 1, library.getListAdapter().getCount());
            shadowOf(library.getListView()).performItemClick(1);
            host.runFor(0.5);
            assertEquals("sub", title());

            main.onBackPressed();
            host.runFor(0.5);
            assertEquals("back in the parent folder", "docs", title());
            assertEquals("sub", ((ContentInfo) library.getListAdapter().getItem(0)).getFriendlyName());
        }
    }

    @Test
    public void anUpdatedAdapterShowsTheNewList() {
        ContentInfo a = ContentInfo.fromLocalFile(0, "/a", "/a", "a"), b = ContentInfo.fromLocalFile(0, "/b", "/b", "b");
        ContentLibraryAdapter adapter = new ContentLibraryAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(a), null, null, null, null);
        adapter.updateAdapter(Arrays.asList(b, a));
        assertEquals(2, adapter.getCount());
        assertEquals("b", adapter.getItem(0).getFriendlyName());
    }

    private String title() {
        return ((TextView) host.view("title")).getText().toString();
    }

    /** One content item as the server writes it (fields $AR01..$AR18). */
    static String item(int fileId, int version) {
        long now = TimeUtils.millisToFileTime(System.currentTimeMillis());
        return "i:" + fileId + " i:" + version + " i:0 l:12 l:" + now + " l:" + now + " s:%contentmgmt%/docs/ s:guide.txt"
                + " s:Guide s:Guide\\sv" + version + " s:Documents l:0 l:0 i:0 s: i:0 i:0 i:0";
    }

    static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
