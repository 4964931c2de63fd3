/*
 * Runs when a rule's schedule fires. It reads each definition's current custom data, tests it
 * against that definition's operator and expected value, and collects the hits. All hits from one
 * run go out together as a single alert message on the message bus, tagged with the rule index,
 * sequence id and current time. A run with no hits publishes nothing.
 */
package net.quaritor.mobicontrol.alert;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.dsmessage.DsAlertMessage;
import net.quaritor.mobicontrol.dsmessage.TriggeredEvent;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.TimeUtils;

public class AlertRuleEvaluator
        implements ScheduleListener {

    /**
     * Operator codes as stored in a rule's OPR entries; matches switches on them.
     */
    public static final int OP_GREATER = 0;
    public static final int OP_EQUAL = 1;
    public static final int OP_LESS = 2;
    public static final int OP_NOT_EQUAL = 3;
    public static final int OP_CONTAINS = 4;

    private final Logger logger;
    private final AlertRule alertRule;
    private final MessageBus messageBus;

    public AlertRuleEvaluator(Logger logger, final AlertRule alertRule, MessageBus messageBus) {
        Preconditions2.checkNotNull(alertRule, "alertRule should not be null");
        Preconditions2.checkNotNull(messageBus, "messageBus should not be null");

        this.logger = logger;
        this.alertRule = alertRule;
        this.messageBus = messageBus;
    }

    @Override
    public void onSchedule() {
        List<TriggeredEvent> triggeredEvents = new ArrayList<TriggeredEvent>();
        for (final AlertDefinition alertDefinition : alertRule.getDefinitions()) {
            // Custom data is read afresh on every run, so each firing tests the value at the time
            // of that run.
            final String customData = alertDefinition.getCustomData().getData();
            if (matches(alertDefinition, customData)) {
                // The event carries the value that matched, not the expected one.
                triggeredEvents.add(new TriggeredEvent(alertDefinition.getId(), customData));
            }
        }

        // do not send empty alert bus messages
        if (!triggeredEvents.isEmpty()) {
            // One message per run covers every matched definition of this rule.
            messageBus.publish(DsAlertMessage.createAlertBusMessage(alertRule.getIndex(), alertRule.getSequenceId()
                    , String.valueOf(TimeUtils.millisToFileTime(System.currentTimeMillis())), triggeredEvents));
        }
    }

    @Override
    public void onRemove() {
        // nothing is done
    }

    /**
     * A null custom data value never matches, whatever the operator; an operator code outside 0 to
     * 4 is logged and also counts as no match.
     */
    private boolean matches(AlertDefinition definition, String customData) {
        boolean matched = false;

        final String expected = definition.getValue();
        if (customData != null) {
            switch (definition.getOperator()) {
                case OP_GREATER:
                    // operator: >
                    matched = isGreater(customData, expected);
                    break;

                case OP_EQUAL:
                    // operator: ==
                    matched = isEqual(customData, expected);
                    break;

                case OP_LESS:
                    // operator: <
                    matched = isLess(customData, expected);
                    break;

                case OP_NOT_EQUAL:
                    // operator: !=
                    if (!isEqual(customData, expected)) {
                        matched = true;
                    }
                    break;
                case OP_CONTAINS:
                    matched = contains(customData, expected);
                    break;

                default:
                    logger.errorFormat("Matching operator not found for type: " + definition.getOperator());
                    break;
            }
        }

        return matched;
    }

    /**
     * Substring test, e.g. data "abc" with expected "b" matches.
     */
    private static boolean contains(String customData, String expected) {
        return customData.contains(expected);
    }

    /**
     * Both sides must parse as int; any other text, such as "3.5" or an empty string, throws
     * NumberFormatException out of onSchedule.
     */
    private static boolean isLess(String customData, String expected) {
        return Integer.parseInt(customData) < Integer.parseInt(expected);
    }

    private static boolean isEqual(String customData, String expected) {
        return customData.equals(expected);
    }

    /**
     * Parses both sides as int just as isLess does, e.g. data "12" against "9" matches because 12
     * > 9.
     */
    private static boolean isGreater(String customData, String expected) {
        return Integer.parseInt(customData) > Integer.parseInt(expected);
    }
}
