package net.quaritor.mobicontrol.webbookmark;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.enterprise.EnterpriseDevice;
import com.google.inject.Injector;
import java.util.Map;
import java.util.TreeSet;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.payloadtest.Payloads;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Browser bookmarks from the "WebBookmark" section through "apply WebBookmark", on the vendor SDK stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class WebBookmarkPayloadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so the device state this test changed is cleared before the next test
     * starts.
     */
    @After
    public void plainDeviceAgain() {
        SamsungApp.clear();
    }

    private String bookmarks() {
        // No bookmark map yet reads as "[]", the same as an empty set, so the check after wipe
        // passes in both cases.
        Map<String, ?> all = EnterpriseDevice.of(app).value("misc.bookmarks");
        return all == null ? "[]" : new TreeSet<>(all.keySet()).toString().replace('\n', ' ');
    }

    @Test
    public void bookmarksAreAddedReplacedOnReapplyAndRemovedByWipe() throws Exception {
        Injector injector = AgentHost.injector();
        assertTrue(Payloads.run(injector, "writeprivateprofstring WebBookmark Count 2\n"
                + "writeprivateprofstring WebBookmark Uri0 http://intranet.example.test/\n"
                + "writeprivateprofstring WebBookmark Title0 Intranet\n"
                + "writeprivateprofstring WebBookmark Icon0 %SDCARD%/none.png\n"
                + "writeprivateprofstring WebBookmark Uri1 http://wiki.example.test/\n"
                + "writeprivateprofstring WebBookmark Title1 Wiki\n"
                + "apply WebBookmark").isSuccessful());
        // The apply finishes later, so the check is polled instead of asserted once.
        assertTrue(Payloads.await(injector, 5,
                () -> "[http://intranet.example.test/ Intranet, http://wiki.example.test/ Wiki]".equals(bookmarks())));

        // Count 1 with a new slot 0 must replace the whole list: both earlier bookmarks are gone,
        // not merged.
        Payloads.run(injector, "writeprivateprofstring WebBookmark Count 1\n"
                + "writeprivateprofstring WebBookmark Uri0 http://mail.example.test/\n"
                + "writeprivateprofstring WebBookmark Title0 Mail\napply WebBookmark");
        assertTrue(Payloads.await(injector, 5, () -> "[http://mail.example.test/ Mail]".equals(bookmarks())));

        assertTrue(Payloads.run(injector, "apply WebBookmark wipe").isSuccessful());
        assertTrue(Payloads.await(injector, 5, () -> "[]".equals(bookmarks())));
    }
}
