/*
 * Prefixes each line from LogFormatter with the current time as yyyy-MM-dd HH:mm:ss.SSS followed
 * by '|'.
 */
package net.quaritor.mobicontrol.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

class TimestampFormatter extends LogFormatter {

	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"; // NON-NLS
	private final DateFormat dateFormat;

	TimestampFormatter(@NotNull DateFormat dateFormat) {

		this.dateFormat = dateFormat;
	}

	public static LogFormatter createDefault()
	{
		// With no locale or time zone given, SimpleDateFormat uses the defaults of the device.
		return new TimestampFormatter(new SimpleDateFormat(DATE_PATTERN));
	}

	@Override
	public String format(LogLevel logLevel, Object message, Throwable throwable) {
		StringBuilder result = new StringBuilder();
		result.append(dateFormat.format(new Date())).append('|');
		result.append(super.format(logLevel, message, throwable));
		return result.toString();
	}
}
