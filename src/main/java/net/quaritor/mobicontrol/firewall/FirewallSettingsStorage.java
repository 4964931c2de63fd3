/*
 * Reads and writes a container's firewall configuration in the shared SettingsStorage. Each
 * container has its own Firewall section, scoped by container id, holding the rules mode, URL
 * filter flag, blocked URLs and rule lists. A Firewall_Recovery section records the rules last
 * pushed to the container. Rule lists are stored as one value per key, with keys made of a
 * per-type prefix such as Allow or Deny plus an index, and are read back by prefix match.
 */
package net.quaritor.mobicontrol.firewall;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;

public class FirewallSettingsStorage {
    @Legacy
    static final String NONE = "None";

    @Legacy
    static final String FIREWALL_SECTION = "Firewall";
    @Legacy
    static final String ALLOW_SECTION = "Allow";
    @Legacy
    static final String DENY_SECTION = "Deny";
    @Legacy
    static final String REROUTE_SECTION = "Reroute";
    @Legacy
    static final String EXCEPTIONS_SECTION = "Exceptions";
    @Legacy
    static final String BLOCKED_URLS_SECTION = "BlockedURLs";
    @Legacy
    static final String RECOVERY_SECTION = "Firewall_Recovery";

    @Legacy
    static final SettingsKey URL_FILTER_KEY = SettingsKey.forNameAndKey(FIREWALL_SECTION, "URLFilter");
    @Legacy
    static final SettingsKey RULES_KEY = SettingsKey.forNameAndKey(FIREWALL_SECTION, "Rules");

    private final SettingsStorage store;

    @Inject
    public FirewallSettingsStorage(@NotNull final SettingsStorage store) {
        this.store = store;
    }


    /**
     * Returns NONE when the container has no Rules value, which FirewallSettingsProcessor treats
     * as a request to wipe.
     */
    public String getRulesMode(@NotNull final Container container) {
        final Optional<String> mode = store.getValue(RULES_KEY.withSection(container.getContainerId())).getString();
        return mode.or(NONE);
    }

    /**
     * Only an integer value of exactly 1 counts as enabled; a missing value defaults to 0, and 2
     * or -1 also give false.
     */
    public boolean isUrlFilterEnabled(@NotNull final Container container) {
        final Optional<Integer> flag = store.getValue(URL_FILTER_KEY.withSection(container.getContainerId())).getInteger();
        return flag.or(0) == 1;
    }

    public List<String> getRules(@NotNull final Container container, @NotNull FirewallRuleType ruleType) {
        return readSection(container, FIREWALL_SECTION, getSectionId(ruleType));
    }

    public List<String> getRecoveryRules(@NotNull final Container container, @NotNull FirewallRuleType ruleType) {
        return readSection(container, RECOVERY_SECTION, getSectionId(ruleType));
    }

    public void setRecoveryRules(@NotNull final Container container, @NotNull FirewallRuleType ruleType, List<String> rules) {
        writeSection(container, RECOVERY_SECTION, getSectionId(ruleType), rules);
    }

    public void clearRecoveryRules(@NotNull final Container container, @NotNull FirewallRuleType ruleType) {
        deleteEntries(container, RECOVERY_SECTION, getSectionId(ruleType));
    }

    public List<String> getBlockedUrls(@NotNull final Container container) {
        return readSection(container, FIREWALL_SECTION, BLOCKED_URLS_SECTION);
    }


    /**
     * Removes only the section named Firewall; the recovery section is not touched by this call.
     */
    public void clearFirewallSettings() {
        this.store.removeSection(FIREWALL_SECTION);
    }

    /**
     * Collects the string values of every key that starts with the prefix, e.g. Allow0 and Allow1
     * for prefix Allow. Keys whose value is not a string are skipped, and an empty section gives
     * an empty list. The order follows the section's key order.
     */
    private List<String> readSection(Container container, String storageSection, String keysPrefix) {
        final SettingsSection section = store.getSection(
                SettingsKey.forName(storageSection).withSection(container.getContainerId()).toKeyString());

        List<String> values = new ArrayList<>();

        for (String key : section.getKeys()) {
            if (key.startsWith(keysPrefix)) {
                final Optional<String> rule = section.getValue(key).getString();
                if (rule.isPresent()) {
                    values.add(rule.get());
                }
            }
        }
        return values;
    }

    /**
     * Removes every key in the container's section that starts with the prefix, whatever its
     * index.
     */
    private void deleteEntries(Container container, String storageSection, String keysPrefix) {
        final SettingsSection section = store.getSection(
                SettingsKey.forName(storageSection).withSection(container.getContainerId()).toKeyString());

        for (String key : section.getKeys()) {
            if (key.startsWith(keysPrefix)) {
                store.removeValue(SettingsKey.forNameAndKey(section.getName(), key));
            }
        }
    }

    /**
     * Writes rule i under the prefix plus i, so ["a", "b"] with prefix Deny becomes Deny0=a and
     * Deny1=b. Existing keys are overwritten, never removed, so callers clear the prefix first.
     */
    private void writeSection(Container container, String storageSection, String keysPrefix, List<String> rules) {
        final SettingsSection section = store.getSection(
                SettingsKey.forName(storageSection).withSection(container.getContainerId()).toKeyString());

        for (int rule = 0; rule < rules.size(); rule++) {
            String currentRule = rules.get(rule);
            SettingsKey key = SettingsKey.forNameAndKey(section.getName(), keysPrefix + rule);
            SettingsValue value = SettingsValue.fromString(currentRule);
            store.putValue(key, value);
        }
    }

    /**
     * Maps each rule type to its key prefix; the default branch throws for any constant not listed
     * in the switch.
     */
    private static String getSectionId(@NotNull FirewallRuleType ruleType) {
        String section;

        switch (ruleType) {
            case RULE_ALLOW:
                section = ALLOW_SECTION;
                break;
            case RULE_DENY:
                section = DENY_SECTION;
                break;
            case RULE_REROUTE:
                section = REROUTE_SECTION;
                break;
            case RULE_EXCEPTIONS:
                section = EXCEPTIONS_SECTION;
                break;
            default:
                throw new UnsupportedOperationException(String.format("[FirewallSettingsStorage][getSectionId]'%s' rule type is not supported", ruleType.toString()));
        }

        return section;
    }

}
