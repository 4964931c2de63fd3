/*
 * Value object naming one collected item by item id and rule id, with the schedule that drives its
 * collection. Equality ignores the schedule.
 */
package net.quaritor.mobicontrol.collector;

import net.quaritor.mobicontrol.schedule.Schedule;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the ids of an item and its rule, and its collection {@link Schedule}.
 */
public class CollectedItem {
	private final int id;
    private final int ruleId;
	private final Schedule schedule;

	/**
	 * The schedule must not be null. CollectionRuleParser sets ruleId to 0 for items outside the
	 * TEM section.
	 */
	public CollectedItem(final int id, final int ruleId, @NotNull final Schedule schedule) {
		this.id = id;
		this.ruleId = ruleId;
        this.schedule = schedule;
	}

	public int getId() {
		return id;
	}

    public int getRuleId() {
        return ruleId;
    }

    public Schedule getSchedule() {
		return schedule;
	}

    /**
     * Two items are equal when class, id and ruleId all match. hashCode uses only id, which equal
     * items always share. Hash sets therefore treat items that differ only in schedule as
     * duplicates.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else {
            return o != null && getClass() == o.getClass() && id == ((CollectedItem) o).id &&
            		ruleId == ((CollectedItem) o).ruleId;
        }
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CollectedItem");
        sb.append("{id=").append(id);
        sb.append(", ruleId=").append(ruleId);
        sb.append(", schedule=").append(schedule);
        sb.append('}');
        return sb.toString();
    }
}
