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
	 * Compares doubleValue, so no nonzero value is truncated to zero before the test; all three
	 * values must be non-null or this throws.
	 */
	public boolean empty() {
		return limitByDay.doubleValue() == 0 && limitByWeek.doubleValue() == 0 && limitByMonth.doubleValue() == 0;
	}
}
