package net.quaritor.mobicontrol.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.quaritor.mobicontrol.AgentHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings on the application's SQLite database, through the storage the injector gives. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    private SettingsStorage settings;

    @Before
    public void setUp() {
        settings = AgentHost.injector().getInstance(SettingsStorage.class);
    }

    private String read(String section, String key) {
        return settings.getValue(SettingsKey.forNameAndKey(section, key)).getString().orNull();
    }

    @Test
    public void valuesAreWrittenReadOverwrittenAndDeleted() {
        SettingsKey key = SettingsKey.forNameAndKey("Test", "Name");
        // A key that was never written reads as a null value.
        assertTrue(settings.getValue(key).isNull());

        assertTrue(settings.putValue(key, new SettingsValue("one")));
        // Overwriting replaces the row; it does not add a second one.
        settings.putValue(key, new SettingsValue("two"));
        assertEquals("two", read("Test", "Name"));
        assertEquals("one row per key", 1, settings.getSection("Test").size());

        // putValue returns false for a null value, and nothing is stored.
        assertFalse("a null value is not stored", settings.putValue(SettingsKey.forNameAndKey("Test", "Other"), new SettingsValue(null)));
        settings.removeValue(key);
        assertTrue(settings.getValue(key).isNull());
    }

    @Test
    public void sectionsAreFoundByNameAndPrefix() {
        settings.putValue(SettingsKey.forNameAndKey("Conn", "A"), new SettingsValue("1"));
        settings.putValue(SettingsKey.forNameAndKey("Conn", "B"), new SettingsValue("2"));
        settings.putValue(SettingsKey.forNameAndKey("ConnBak", "A"), new SettingsValue("3"));

        SettingsSection conn = settings.getSection("Conn");
        // "Conn" must match its own section exactly, not every section that starts with it.
        assertEquals("the section pattern keeps ConnBak out", 2, conn.size());
        assertEquals("2", conn.getValue("B").getString().orNull());

        List<String> names = new ArrayList<>();
        for (SettingsSection s : settings.getSectionsByPrefix("Conn")) {
            names.add(s.getName());
        }
        assertTrue(names.toString(), names.contains("Conn") && names.contains("ConnBak"));

        // Removing a section leaves sections that only share its prefix.
        settings.removeSection("Conn");
        assertEquals(0, settings.getSection("Conn").size());
        assertEquals("3", read("ConnBak", "A"));
    }

    @Test
    public void wildcardCharactersAndCaseInKeysMatchOnlyTheirOwnKey() {
        // In a SQL LIKE pattern "_" matches any single character, so "PDSg_1" used as a pattern
        // would also match "PDSgX1". Writes and deletes must match the key exactly.
        settings.putValue(SettingsKey.forNameAndKey("ConnBak", "PDSg_1"), new SettingsValue("a"));
        settings.putValue(SettingsKey.forNameAndKey("ConnBak", "PDSgX1"), new SettingsValue("b"));
        settings.putValue(SettingsKey.forNameAndKey("Info", "Site"), new SettingsValue("c"));

        settings.putValue(SettingsKey.forNameAndKey("ConnBak", "PDSg_1"), new SettingsValue("a2"));
        assertEquals("b", read("ConnBak", "PDSgX1"));
        settings.removeValue(SettingsKey.forNameAndKey("ConnBak", "PDSg_1"));
        assertEquals("b", read("ConnBak", "PDSgX1"));
        // SQLite's LIKE ignores ASCII case, so a key differing only in case must not remove
        // "Site".
        settings.removeValue(SettingsKey.forNameAndKey("Info", "site"));
        assertEquals("c", read("Info", "Site"));
    }
}
