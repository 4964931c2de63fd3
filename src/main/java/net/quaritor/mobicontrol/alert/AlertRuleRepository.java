/*
 * Reads alert rules from the "Alert" settings section and turns each one into an AlertRule with
 * its schedule and definitions. loadRules walks every key with the rule prefix, decodes its
 * key-value text, loads the schedule through the collection schedule store, then reads numbered
 * definition entries until the first missing index. The custom data source for each definition
 * comes from a separate entry, keyed by the id prefix plus the definition id. loadRules must run
 * before the private readers because it sets the section they read; serializeRules reloads
 * everything to report rule keys with their sequence ids.
 */
package net.quaritor.mobicontrol.alert;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.collector.CollectionScheduleStore;
import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.customdata.CustomDataFactory;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

public class AlertRuleRepository {

    public static final String ALERT_TYPE = "Alert";
    public static final String RULE_PREFIX = "R";

    public static final String ID_PREFIX = "I";
    /**
     * Set by each loadRules call, not by the constructor.
     */
    private SettingsSection ruleStorage;
    private final SettingsStorage storageFactory;
    private final CollectionScheduleStore scheduleProvider;
    private final CustomDataFactory customDataFactory;
    private final Logger logger;

    @Inject
    public AlertRuleRepository(SettingsStorage storageFactory, CollectionScheduleStore scheduleProvider, CustomDataFactory customDataFactory, Logger logger) {
        this.storageFactory = storageFactory;
        this.scheduleProvider = scheduleProvider;
        this.customDataFactory = customDataFactory;
        this.logger = logger;
    }

    public List<AlertRule> loadRules() {
        ruleStorage = storageFactory.getSection(ALERT_TYPE);
        final List<AlertRule> rules = new ArrayList<AlertRule>();
        for (final String key : ruleStorage.getKeys()) {
            // Keys with other prefixes, such as the "I" entries that hold custom data details, are
            // skipped here.
            if (key.startsWith(RULE_PREFIX)) {
                final KeyValueStore ruleData = readRuleData(key);
                final String sequenceId = ruleData.getString("SEQ");
                final String scheduleIndex = ruleData.getString("AS");
                // Both AS and the digits after the prefix must parse as int, e.g. key "R3" with AS
                // "2" loads schedule 2 for rule 3.
                final Schedule schedule = scheduleProvider.loadSchedule(Integer.parseInt(scheduleIndex), Integer.parseInt(key.substring(1)), 0, ALERT_TYPE);
                if (schedule == null) {
                    logger.errorFormat("[AlertStorage][getRules] Schedule is null key[%s], sequenceId[%s], scheduleIndex[%s]"
                            , key, sequenceId, scheduleIndex);
                    // A rule without a schedule is left out of the result entirely, so it is
                    // neither scheduled nor serialized.
                    continue;
                }
                final AlertRule rule = new AlertRule(key, sequenceId, schedule);
                String alertDefinitions = ruleData.getString("DEF");
                KeyValueStore alertDefinitionStore = new KeyValueStore();
                // Without DEF the store stays empty, so the loop below adds nothing and the rule
                // is kept with no definitions.
                if (alertDefinitions== null) {
                    logger.errorFormat("[AlertStorage][getRules] Server send empty definitions, key[%s]", key);
                } else {
                    alertDefinitionStore.parse(alertDefinitions);
                }

                // Indexes start at 1 and must be contiguous: with ID1, ID2 and ID4 present, only 1
                // and 2 are read.
                int idx = 1;
                while (alertDefinitionStore.get("ID" + idx) != null) {
                    AlertDefinition alertDefinition = buildDefinition(alertDefinitionStore, idx);
                    // A definition that fails to build is skipped but does not stop the scan.
                    if (alertDefinition != null) {
                        rule.addDefinition(alertDefinition);
                    }
                    ++idx;
                }

                rules.add(rule);
            }
        }
        return rules;
    }

    public String serializeRules(){
        final KeyValueStore keyValueStore = new KeyValueStore();
        // Reloads from storage, so the output reflects the current section rather than the rules
        // already scheduled.
        for (final AlertRule rule : loadRules()) {
            keyValueStore.putString(rule.getKey(), rule.getSequenceId());
        }
        return keyValueStore.describe();
    }

    private KeyValueStore readRuleData(String key) {
        // A missing value falls back to empty text, which gives an empty store.
        String data = ruleStorage.getValue(key).getString().or("");
        return new KeyValueStore(data);
    }

    /**
     * Safely builds AlertDefinition instance. If some of the required fields are missing then return null
     *
     * @param index index of AlertDefinition
     * @return AlertDefinition instance or null in case of failure
     */
    @Nullable
    private AlertDefinition buildDefinition(KeyValueStore alertDefinitionStore, int index) {
        Preconditions2.checkNotNull(alertDefinitionStore, "alertDefinitions should not be null");
        Preconditions2.checkArgument(index >= 0, "index must be non-negative!");

        logger.debugFormat("[%s][processAlertRule] alertDefinitions {%s} @idx %d",
                getClass().getSimpleName(), alertDefinitionStore, index);

        String id = readId(alertDefinitionStore, index);
        // The checks run in order: id, then the EX entry under the I-prefixed id, then the data
        // the factory produces; any empty result falls through to the error log and null.
        if (!TextUtils.isEmpty(id)) {
            String extra = readExtra(id);

            if (!TextUtils.isEmpty(extra)) {
                CustomData data = this.customDataFactory.create(id, extra);
                logger.debugFormat("[%s][processAlertRule] Custom data: %s",
                        getClass().getSimpleName(), data);

                if (!TextUtils.isEmpty(data.getData())) {
                    int operator = readOperator(alertDefinitionStore, index);

                    String value = readValue(alertDefinitionStore, index);

                    return new AlertDefinition(data, operator, value, id);
                }
            }
        }

        logger.errorFormat("Error reading custom data{@idx:%d} URL for id: %s", index, id);
        return null;
    }

    private String readExtra(String id) {
        // The entry key is the id prefix plus the id, e.g. id "7" reads entry "I7".
        String data = ruleStorage.getValue(ID_PREFIX + id).getString().or("");
        return new KeyValueStore(data).getString("EX");
    }

    private String readValue(KeyValueStore alertDefinitionStore, int index) {
        return alertDefinitionStore.getString("VAL" + index);
    }

    private int readOperator(KeyValueStore alertDefinitionStore, int index) {
        int operator = 0;
        final String value = alertDefinitionStore.getString("OPR" + index);
        // A missing OPR entry leaves the code at 0, which is OP_GREATER.
        if (value == null) {
            logger.errorFormat("[AlertStorage][getOperator] value should not be null alertDefinitions[%s]"
                    , alertDefinitionStore.serialize());
        } else {
            operator = Integer.parseInt(value);
        }
        return operator;
    }

    private String readId(KeyValueStore alertDefinitionStore, int index) {
        return alertDefinitionStore.getString("ID" + index);
    }
}
