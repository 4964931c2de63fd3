/*
 * Turns one rule's key-value text into a CollectedItemGroup. The DEVH and DEVL limits are
 * multiplied by BLOCK_SIZE, the item ids come from the comma-separated ITM value, and each item
 * gets a schedule loaded through CollectionScheduleStore.
 */
package net.quaritor.mobicontrol.collector;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.bf.collect.FluentList;

import org.jetbrains.annotations.NotNull;

/**
 * If one number in the rule is malformed, the entire rule fails -
 * thus the callers responsibility to wrap and handle {@link RuleParseException}
 * when calling {@link CollectionRuleParser#parse(String, int, String)}
 */
class CollectionRuleParser {
	@Legacy
    static final String SCHEDULE_KEY = "CS0";
    @Legacy
    static final String HIGH_LIMIT_KEY = "DEVH";
    @Legacy
    static final String LOW_LIMIT_KEY = "DEVL";
    @Legacy
    static final String ITEMS_KEY = "ITM";
    @Legacy
    static final int BLOCK_SIZE = 1024;

    private final CollectionScheduleStore scheduleSettings;

    @Inject
    CollectionRuleParser(@NotNull final CollectionScheduleStore scheduleSettings) {
        this.scheduleSettings = scheduleSettings;
    }

    public CollectedItemGroup parse(final String value, final int ruleId, final String settingsSection) {
        Preconditions2.checkNotNull(value, "value parameter can't be null.");

        // Only NumberFormatException is wrapped. For example, an item id that Integer.valueOf
        // rejects becomes a RuleParseException carrying the raw rule text.
        try {
            return buildGroup(value, ruleId, settingsSection);
        } catch (final NumberFormatException e) {
            throw new RuleParseException(value, e);
        }
    }

    private CollectedItemGroup buildGroup(final String value, final int ruleId, final String settingsSection) {
        final KeyValueStore group = new KeyValueStore(value);
        // Both limits default to 0 when absent. For example, a DEVH of 4 gives 4 * 1024 = 4096.
        final int highLimit = BLOCK_SIZE * group.getIntOrDefault(HIGH_LIMIT_KEY, 0);
        final int lowLimit = BLOCK_SIZE * group.getIntOrDefault(LOW_LIMIT_KEY, 0);
        final String itemsValue = group.getString(ITEMS_KEY);
        List<Integer> ids = parseIds(itemsValue);
        final Set<CollectedItem> items = new HashSet<>();
        for (final Integer id : ids) {
            // Every item of the rule uses the same CS0 schedule id, but loadSchedule still builds
            // a separate schedule for each rule and item pair.
            final int scheduleId = group.getIntOrDefault(SCHEDULE_KEY, 0);
            final Schedule schedule = scheduleSettings.loadSchedule(scheduleId, ruleId, id, settingsSection);
            // If any item's schedule is not stored, the whole rule yields an empty group with zero
            // limits, and items already built are dropped.
            if (schedule == null) {
                return new CollectedItemGroup(new HashSet<CollectedItem>(), 0, 0);
            }
            // Only TEM items keep the real rule id. Data collection items get rule 0, which their
            // stored records and later lookups then use.
            items.add(new CollectedItem(id, isTem(settingsSection)? ruleId : 0, schedule));
        }
        return new CollectedItemGroup(items, highLimit, lowLimit);
    }

    private boolean isTem(final String settingsSection) {
        return "TEM".equals(settingsSection);
    }

    private static List<Integer> parseIds(final String itemsValue) {
    	// The ITM text is trimmed, split on commas, and each part is converted with
    	// IntegerConverter into an unmodifiable list. For example, "3,5" gives [3, 5].
    	return FluentList.ofArray(StringUtils.split(StringUtils.trim(itemsValue), ",")).map(new IntegerConverter()).toUnmodifiableList();
    }
}
