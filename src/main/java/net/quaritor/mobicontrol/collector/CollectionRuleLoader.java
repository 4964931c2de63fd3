/*
 * Reads collection rules from the DataCollection and TEM settings sections and turns each rule
 * entry into a CollectedItemGroup through CollectionRuleParser. Every public call rereads
 * settings; nothing is cached. A RuleParseException from one malformed rule is not caught here, so
 * it ends the whole load.
 */
package net.quaritor.mobicontrol.collector;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.OptionalParsers;

import org.jetbrains.annotations.NotNull;

/**
 * Hooks into the {@link SettingsStorage} in order to retrieve the
 * collector items.
 */
public class CollectionRuleLoader {

    public static final String DATA_COLLECTION_TYPE = "DataCollection";
    public static final String TEM_TYPE = "TEM";

    private final SettingsStorage settings;
    private final CollectionRuleParser parser;

    @Inject
    CollectionRuleLoader(@NotNull final SettingsStorage settings, @NotNull final CollectionRuleParser parser) {
        this.settings = settings;
        this.parser = parser;
    }

    @NotNull
    public List<CollectedItemGroup> getAllGroups() {
        // Data collection groups come first, then TEM groups. loadGroups returns a fresh
        // ArrayList, so appending to it here is allowed.
        final List<CollectedItemGroup> groups = loadGroups(DATA_COLLECTION_TYPE);
        groups.addAll(loadGroups(TEM_TYPE));
        return groups;
    }

    @NotNull
    public Set<CollectedItem> getDataCollectionItems() {
        return collectItems(loadGroups(DATA_COLLECTION_TYPE));
    }

    @NotNull
    public Set<CollectedItem> getTemItems() {
        return collectItems(loadGroups(TEM_TYPE));
    }

    @NotNull
    private List<CollectedItemGroup> loadGroups(final String settingsSection) {
    	final SettingsSection section = settings.getSection(settingsSection);

        List<CollectedItemGroup> groups = new ArrayList<>();
        for (final String key : section.getKeys()) {
            final SettingsValue value = section.getValue(key);
            // A key with no string value is handled as an empty rule text.
            final String textValue = value.getString().or("");
            // Only keys starting with R name rules; every other key in the section is ignored.
            if (key.charAt(0) == 'R') {
                addGroup(settingsSection, groups, key, textValue);
            }
        }

        return groups;
    }

    private void addGroup(final String settingsSection, final List<CollectedItemGroup> groups, final String key, final String textValue) {
        // The rest of the key is the rule id, so R12 gives rule 12. If that part does not parse to
        // an integer, the key is skipped and no group is added.
        final Optional<Integer> id = OptionalParsers.parseInteger(key.substring(1));
        if (id.isPresent()) {
            groups.add(parser.parse(textValue, id.get(), settingsSection));
        }
    }

    /**
     * Merges the items of all groups into one set, so an item with the same id and rule id in two
     * groups appears only once. The group limits are not carried over.
     */
    private static Set<CollectedItem> collectItems(final List<CollectedItemGroup> dataCollectionGroups) {
        final Set<CollectedItem> collectedItems = new HashSet<>();
        for (final CollectedItemGroup group : dataCollectionGroups) {
            collectedItems.addAll(group.getItems());
        }
        return collectedItems;
    }
}
