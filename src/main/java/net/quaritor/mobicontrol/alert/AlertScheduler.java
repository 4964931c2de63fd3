/*
 * Turns stored alert rules into running schedules, pairing each rule's schedule with its own
 * AlertRuleEvaluator on the collection scheduler. The rules from the latest load are kept so that
 * cancelSchedules can later remove exactly those schedules; reschedule cancels them first, then
 * loads and schedules afresh.
 */
package net.quaritor.mobicontrol.alert;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.collector.CollectionScheduler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;

public class AlertScheduler {

    private final AlertRuleRepository alertStorage;
    private final Logger logger;
    private final MessageBus messageBus;
    private final CollectionScheduler collectionScheduler;
    /**
     * Rules from the last scheduleRules call; the list is empty until then, so cancelling before
     * any scheduling does nothing.
     */
    private List<AlertRule> rules;

    @Inject
    public AlertScheduler(AlertRuleRepository alertStorage, Logger logger, MessageBus messageBus, CollectionScheduler collectionScheduler) {
        Preconditions2.checkNotNull(collectionScheduler, "collectionScheduler should not be null");
        Preconditions2.checkNotNull(messageBus, "messageBus should not be null");
        Preconditions2.checkNotNull(alertStorage, "alertStorage should not be null");

        this.alertStorage = alertStorage;
        this.logger = logger;
        this.messageBus = messageBus;
        this.collectionScheduler = collectionScheduler;
        rules = new ArrayList<AlertRule>();
    }

    public void reschedule() {
        unschedule();
        schedule();
    }

    public void schedule() {
        scheduleRules();
    }

    public void unschedule() {
        cancelSchedules();
    }

    public void cancelSchedules() {
        for (AlertRule rule : rules) {
            if (rule.getSchedule() != null) {
                collectionScheduler.unschedule(rule.getSchedule());
            }
        }
    }

    public void scheduleRules() {
        // Replaces the kept list before scheduling, so the next cancel targets these rules and not
        // older ones.
        rules = alertStorage.loadRules();
        for (AlertRule rule : rules) {
            if (rule.getSchedule() != null) {
                collectionScheduler.schedule(rule.getSchedule(), new AlertRuleEvaluator(logger, rule, messageBus));
            }
        }
    }
}
