/*
 * Reads out-of-contact event configurations from the settings store and turns them into a policy.
 * getPolicy reads an action count from the AdvSec section, then reads AdvAction1 to AdvActionN.
 * Each entry is parsed into a delay, a repeat period and a script name, and entries that fail to
 * parse are skipped. clear removes the whole AdvSec section.
 */
package net.quaritor.mobicontrol.outofcontact;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;

public class EventConfigurationLoader implements PolicySource {
    public static final String SECTION_NAME = "AdvSec";
    public static final String ACTION_COUNT_KEY = "AdvActionCount";
    public static final String ACTION_KEY = "AdvAction";
    @Legacy
    static final SettingsKey ACTION_COUNT_SETTING = SettingsKey.forNameAndKey(SECTION_NAME, ACTION_COUNT_KEY);
    private final SettingsStorage settingsStore;
    private final Logger logger;

    @Inject
    public EventConfigurationLoader(final SettingsStorage settingsStore,
                                    final Logger logger) {
        this.settingsStore = settingsStore;
        this.logger = logger;
    }

    // The second '|'-separated field holds "<delay>,<repeat>", the last one the script name.
    private EventConfiguration parseAction(String action) {
        long beforeRepeat;
        long repeat;
        String scriptName;
        try {
            // split takes a regex, so the pipe is escaped. Example: "x|5,10|y|run.txt" yields
            // delay 5, repeat 10 and script name "run.txt".
            String[] configurationData = action.split("\\|");
            String[] delay = configurationData[1].split(",");
            beforeRepeat = Long.parseLong(delay[0]);
            repeat = Long.parseLong(delay[1]);
            scriptName = configurationData[configurationData.length - 1];
        } catch (Exception e) {
            return null;
        }
        return new EventConfiguration(beforeRepeat, repeat, scriptName);
    }

    private List<EventConfiguration> loadActions() {
        List<EventConfiguration> eventConfigurations = new ArrayList<EventConfiguration>();
        // A missing count falls back to 0, so the loop runs zero times and an empty list is
        // returned.
        int advActionCount = settingsStore.getValue(ACTION_COUNT_SETTING).getInteger().or(0);
        logger.debugFormat("OutOfContact: received %s 'advanced actions' from DS, parsing..",
                advActionCount);
        // Action keys are 1-based: a count of 3 reads AdvAction1, AdvAction2 and AdvAction3.
        for (int i = 1; i <= advActionCount; i++) {
            // A missing entry defaults to "", which parseAction rejects, so a gap in the numbering
            // is skipped.
            String advAction = settingsStore.getValue(SettingsKey.forNameAndKey(SECTION_NAME,
                    ACTION_KEY + i)).getString().or("");
            logger.debugFormat("OutOfContact: processing the 'advanced action %s': %s", i, advAction);
            EventConfiguration eventConfiguration = parseAction(advAction);
            logger.debug("OutOfContact: parsed the event configuration");
            // Dropped entries shift later ones down, so list positions, which OutOfContactManager
            // uses as alarm indices, can differ from the setting numbers.
            if (eventConfiguration != null) {
                eventConfigurations.add(eventConfiguration);
            }
        }
        return eventConfigurations;
    }

    @Override
    public OutOfContactPolicy getPolicy() {
        OutOfContactPolicy policy = new OutOfContactPolicy();
        policy.setEventConfigurations(loadActions());
        return policy;
    }

    @Override
    public void clear() {
        settingsStore.removeSection(SECTION_NAME);
    }
}
