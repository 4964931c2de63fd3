/*
 * Groups the definitions stored under one rule key with that rule's sequence id and schedule.
 * AlertRuleRepository fills it during loading, and AlertRuleEvaluator walks its definitions on
 * every scheduled run.
 */
package net.quaritor.mobicontrol.alert;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.util.Preconditions2;

public class AlertRule {

    private final String key;
    private final String sequenceId;
    private final Schedule schedule;
    private final List<AlertDefinition> definitions;

    public AlertRule(String key, String sequenceId, Schedule schedule) {
        this.key = key;
        this.sequenceId = sequenceId;
        this.schedule = schedule;
        definitions = new ArrayList<AlertDefinition>();
    }

    public void addDefinition(AlertDefinition definition) {
        Preconditions2.checkNotNull(definition);
        definitions.add(definition);
    }

    /**
     * Returns the field itself, so callers see definitions added later.
     */
    public List<AlertDefinition> getDefinitions() {
        return definitions;
    }

    /**
     * Drops the rule prefix from the key, e.g. key "R12" gives index "12"; loadRules only builds
     * rules for keys that start with the prefix.
     */
    public String getIndex() {
        return key.substring(AlertRuleRepository.RULE_PREFIX.length());
    }

    public String getKey() {
        return key;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public Schedule getSchedule() {
        return schedule;
    }
}
