/*
 * Reads and writes web clip data in a settings store that has two sections. The configured clips
 * are kept as a count plus indexed name, URL and icon keys. The applied state is kept as one
 * serialized WebClip per indexed "id" key. WebClipProcessor loads both, compares them and writes
 * the state back through saveState.
 */
package net.quaritor.mobicontrol.webclip;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

public class WebClipStorage {
    @Legacy
    static final String FEATURE_NAME = "Webclips";
    @Legacy
    static final String STATE_FEATURE_NAME = FEATURE_NAME + "_State";

    @Legacy
    static final SettingsKey COUNT_KEY = SettingsKey.forNameAndKey(FEATURE_NAME, "Count");
    @Legacy
    static final SettingsKey NAME_KEY = SettingsKey.forNameAndKey(FEATURE_NAME, "Name");
    @Legacy
    static final SettingsKey URL_KEY = SettingsKey.forNameAndKey(FEATURE_NAME, "Url");
    @Legacy
    static final SettingsKey ICON_KEY = SettingsKey.forNameAndKey(FEATURE_NAME, "Icon");

    private final SettingsStorage preferences;
    /**
     * Used only to resolve each configured icon path; the resolved path is what equality and the
     * saved state see.
     */
    private final DeviceEnvironment decryptor;

    @Inject
    public WebClipStorage(@NotNull SettingsStorage preferences,
                          @NotNull DeviceEnvironment decryptor) {
        this.preferences = preferences;
        this.decryptor = decryptor;
    }

    public void clearClips() {
        preferences.removeSection(FEATURE_NAME);
    }
    
    public void clearState() {
        preferences.removeSection(STATE_FEATURE_NAME);
    }

    public List<WebClip> loadClips() {
        List<WebClip> clips = new ArrayList<WebClip>();

        // A missing count reads as 0 and gives an empty list; a missing name, URL or icon reads as
        // "". Entries beyond the count are ignored.
        int clipCount = preferences.getValue(COUNT_KEY).getInteger().or(0);

        for (int i = 0; i < clipCount; i++) {
            clips.add(new WebClip(
                preferences.getValue(NAME_KEY.withIndex(i)).getString().or(""),
                preferences.getValue(URL_KEY.withIndex(i)).getString().or(""),
                decryptor.resolvePath(preferences.getValue(ICON_KEY.withIndex(i)).getString().or(""))));
        }

        return clips;
    }

    public Set<WebClip> loadClipsFromState() {
        // Reads every value in the state section whatever its key and drops entries that parse to
        // absent. The result is a mutable HashSet, so duplicates collapse and the caller may
        // remove from it.
        return FluentList.fromCollection(preferences.getSection(STATE_FEATURE_NAME).getValues())
                .map(parseEntry())
                .filter(hasValue())
                .map(unwrap())
                .toSet();
    }

    public void saveState(Set<WebClip> clips) {
        // Clearing first drops stale entries: after saving three clips and then one, ids 1 and 2
        // would otherwise stay and be loaded again.
        clearState();

        int index = 0;
        for (WebClip clip : clips) {
            // Indices follow the set's iteration order; they only keep the keys distinct.
            preferences.putValue(SettingsKey.forNameKeyAndIndex(STATE_FEATURE_NAME, "id", index), SettingsValue.fromString(clip.serialize()));
            index += 1;
        }
    }

    private static Transformer<Optional<WebClip>, SettingsValue> parseEntry() {
        return new Transformer<Optional<WebClip>, SettingsValue>() {
            @Override
            public Optional<WebClip> transform(SettingsValue arg) {
                // A value with no string becomes "", which parses to absent and is then filtered
                // out.
                return WebClip.parse(arg.getString().or(""));
            }
        };
    }

    private static Transformer<Boolean, Optional<WebClip>> hasValue() {
        return new Transformer<Boolean, Optional<WebClip>>() {
            @Override
            public Boolean transform(Optional<WebClip> arg) {
                return arg.isPresent();
            }
        };
    }

    private static Transformer<WebClip, Optional<WebClip>> unwrap() {
        return new Transformer<WebClip, Optional<WebClip>>() {
            @Override
            public WebClip transform(Optional<WebClip> arg) {
                // Runs only after hasValue has kept the present entries, so get finds a value.
                return arg.get();
            }
        };
    }
}
