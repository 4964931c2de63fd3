package net.quaritor.mobicontrol.packager;

import com.google.common.base.Strings;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.script.RevisionTracker;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Stores revision info in the device's settings.
 */
public class PackageVersionTracker implements RevisionTracker {

    /**
     * The value is stored as "fileName:revision" under the PcgFile section and the tracker's name.
     */
    public static final String PCG_FILE_KEY = "PcgFile";
    public static final String SEPARATOR = ":";
    /**
     * When nothing is stored, this yields no file name and revision -1.
     */
    public static final String DEFAULT_VALUE = "" + SEPARATOR + "-1";

    private final SettingsKey key;
    private final SettingsStorage storage;
    private String fileName;
    private int revision;

    /**
     * Enabled constructing revision tracker, which will keep track of scripts
     * associated with particular name.
     *
     * @param name
     *            Name associated with the script.
     * @param storage
     *            Settings storage used to store revision.
     */
    public PackageVersionTracker(String name, SettingsStorage storage) {
        Assert.notNull(name);
        Assert.notNull(storage);
        this.storage = storage;
        key = SettingsKey.forNameAndKey(PCG_FILE_KEY, name);
        load();
    }

    @Override
    public int getRevision() {
        return revision;
    }

    /**
     * For example, a stored "setup.cmd:3" gives the file name "setup.cmd" and revision 3.
     */
    private void load() {
        String value = storage.getValue(key).getString().or(DEFAULT_VALUE);
        String[] entries = value.split(SEPARATOR);
        fileName = entries[0];
        revision = Integer.parseInt(entries[1]);
    }

    private void save() {
        storage.putValue(key, SettingsValue.fromString(fileName + SEPARATOR + revision));
    }

    @Override
    public void setRevision(int revision) {
        this.revision = revision;
        save();
    }

    /**
     * The script progress index is the stored revision.
     */
    @Override
    public int getIndex() {
        return getRevision();
    }

    @Override
    public void setIndex(int index) {
        setRevision(index);
    }

    /**
     * A finished script releases the claimed file name, so the next script of the package can run.
     */
    @Override
    public void finish() {
        reset();
    }

    @Override
    public void reset() {
        fileName = "";
        revision = -1;
        save();
    }

    @Override
    public void remove() {
        storage.removeValue(key);
    }

    @Override
    public boolean claimFileName(String fileName) {
        boolean result = true;
        if (Strings.isNullOrEmpty(this.fileName)) {
            this.fileName = fileName;
            revision = -1;
            save();
        } else if (!fileName.equalsIgnoreCase(this.fileName)) {
            result = false;
        }
        return result;
    }
}
