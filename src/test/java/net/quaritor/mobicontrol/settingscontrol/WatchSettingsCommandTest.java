package net.quaritor.mobicontrol.settingscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import com.google.inject.Injector;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.core.BusProbe;
import net.quaritor.mobicontrol.core.Commands;
import net.quaritor.mobicontrol.messagebus.Message2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** watchsettings on/off: changes of system settings are reported as custom messages while watching. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsCommandTest {

    /**
     * Topic on which the watch reports are sent.
     */
    private static final String EVENT_LOG = "net.quaritor.mobicontrol.dsNotification.event_log";

    /** The platform's settings provider, which Robolectric leaves out: name/value rows per table, change notices. */
    public static class SettingsProvider extends ContentProvider {
        final Map<String, Map<String, String>> tables = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"name", "value"});
            for (Map.Entry<String, String> e : table(uri).entrySet()) {
                cursor.addRow(new Object[] {e.getKey(), e.getValue()});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            table(uri).put(values.getAsString("name"), values.getAsString("value"));
            // The watcher sees a change only through this notice; without it nothing is reported.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        private Map<String, String> table(Uri uri) {
            // An unknown table is created empty on first use, so a query on it returns no rows.
            return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new LinkedHashMap<>());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only insert changes a value, so put() goes through insert.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void put(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Settings.System.CONTENT_URI, values);
    }

    @Test
    public void changesAreReportedWhileWatching() throws Exception {
        // The authority must be "settings" to match Settings.System.CONTENT_URI.
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
        // Set before watching starts, so this write is not reported.
        put("screen_brightness", "100");
        Injector injector = AgentHost.injector();
        BusProbe probe = BusProbe.on(injector, EVENT_LOG);

        // Without "on" or "off" the command fails.
        assertFalse("on or off is needed", Commands.run(injector, "watchsettings").isSuccessful());
        assertTrue(Commands.run(injector, "watchsettings", "on").isSuccessful());
        put("screen_brightness", "20");
        // Settles so the change notice is handled before reports are counted.
        AgentHost.settle(injector);

        List<Message2> reports = probe.messages(EVENT_LOG);
        assertEquals(1, reports.size());
        // One report per change, with the table URI, the setting name and the new value.
        assertEquals("URI:content://settings/system SETTING:screen_brightness VALUE:20", BusProbe.serverText(reports.get(0)));

        assertTrue(Commands.run(injector, "watchsettings", "off").isSuccessful());
        put("screen_brightness", "30");
        AgentHost.settle(injector);
        // The count stays at the one report made while watching.
        assertEquals("nothing is reported after off", 1, probe.messages(EVENT_LOG).size());
    }
}
