package net.quaritor.mobicontrol.phone;

/**
 * Day, week and month limits for one counter type. A value of 0 in all three means no limit is
 * configured.
 */
public class LimitValues<T extends Number> {
	private final T limitByDay;
	private final T limitByWeek;
	private final T limitByMonth;

	public LimitValues(T limitByDay, T limitByWeek, T limitByMonth) {
		this.limitByDay = limitByDay;
		this.limitByWeek = limitByWeek;
		this.limitByMonth = limitByMonth;
	}

	public T getLimitByDay() {
		return limitByDay;
	}

	public T getLimitByWeek() {
		return limitByWeek;
	}

	public T getLimitByMonth() {
		return limitByMonth;
	}

	@Override public String toString() {
		return "LimitValues{"
				+ "limitByDay=" + limitByDay
				+ ", limitByWeek=" + limitByWeek
				+ ", limitByMonth=" + limitByMonth
				+ '}';
	}

	/**
	 * Compares intValue, so a Long above the int range is truncated before the test; all three
	 * values must be non-null or this throws.
	 */
	public boolean empty() {
		return limitByDay.intValue() == 0 && limitByWeek.intValue() == 0 && limitByMonth.intValue() == 0;
	}
}
