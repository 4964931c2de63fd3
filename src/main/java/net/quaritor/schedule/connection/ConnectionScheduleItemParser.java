/*
 * Turns one schedule settings string of the form period,HH:MM-HH:MM into a ConnectionScheduleItem.
 * The text before the first comma picks a Period by prefix, and the two times become millisecond
 * offsets from the start of a day. Every format problem it detects, including a malformed or
 * out-of-range number, surfaces as ScheduleException.
 */
package net.quaritor.schedule.connection;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.OptionalParsers;

import org.jetbrains.annotations.NotNull;

public class ConnectionScheduleItemParser {
	private final Logger logger;

	@Inject
	public ConnectionScheduleItemParser(@NotNull final Logger logger) {
		this.logger = logger;
	}

	@NotNull
	public ConnectionScheduleItem parse(@NotNull final String scheduleString) throws ScheduleException {
		logger.debugFormat("[ConnectionScheduleItemParser][parse] input string for parsing %s", scheduleString);

		final int firstCommaIndex = scheduleString.indexOf(',');
		// A value below 1 covers both a missing comma (-1) and an empty period name (comma at 0).
		if (firstCommaIndex < 1) {
			throw new ScheduleException("Missing ',' from input string!!");
		}

		final String periodString = scheduleString.substring(0, firstCommaIndex);
		Period selectedPeriod = null;
		for (final Period period : Period.values()) {
			// Matching is by prefix in declaration order, and the first Period whose server name
			// starts with the text wins. For example, "WEEK" selects WEEKDAYS before WEEKENDS is
			// checked.
			if (period.getServerName().startsWith(periodString)) {
				selectedPeriod = period;
				break;
			}
		}

		if (selectedPeriod == null) {
			throw new ScheduleException("The chosen period is not supported - null");
		}

		// 45 is the character code of '-', and the search starts only after the comma.
		final int lastDashIndex = scheduleString.indexOf(45, firstCommaIndex + 1);

		if (lastDashIndex < 0) {
			throw new ScheduleException("Missing '-' from input string!!");
		}

		final String startTimeString = scheduleString.substring(firstCommaIndex + 1, lastDashIndex);
		final String endTimeString = scheduleString.substring(lastDashIndex + 1);

		long startTime = parseTime(startTimeString);
		long endTime = parseTime(endTimeString);

		return new ConnectionScheduleItem(new TimeRange(startTime, endTime), selectedPeriod);
	}

	private static long parseTime(final String timeString) throws ScheduleException {
		try {
			// With no colon the index is -1, so substring throws and the catch below reports it as
			// a format error.
			int startSplitter = timeString.indexOf(':');

			Optional<Integer> hours = OptionalParsers.parseInteger(timeString.substring(0, startSplitter));
			checkHours(hours);
			Optional<Integer> minutes = OptionalParsers.parseInteger(timeString.substring(startSplitter + 1));
			checkMinutes(minutes);

			// For example, "17:30" gives (17*3600 + 30*60)*1000 = 63,000,000. The int part stays
			// small, and the 1000L widens the product to long.
			return (hours.get() * 3600 + minutes.get() * 60) * 1000L;
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			throw new ScheduleException("Wrong data format", e);
		} catch (NullPointerException e) {
			throw new ScheduleException("Time Hours Min cannot be null", e);
		}
	}

	private static void checkHours(Optional<Integer> hours) throws ScheduleException {
		if (!hours.isPresent() || hours.get() < 0 || hours.get() > 24) {
			throw new ScheduleException("Wrong value for hours:" + hours);
		}
	}

	private static void checkMinutes(Optional<Integer> minutes) throws ScheduleException {
		if (!minutes.isPresent() || minutes.get() < 0 || minutes.get() > 59) {
			throw new ScheduleException("Wrong value for minutes:" + minutes);
		}
	}

}
