/*
 * Builds one log line from fields, each followed by '|': thread name, level display text, the
 * fixed tag AP, and then the message and the stack trace when present. The line ends in CRLF.
 */
package net.quaritor.mobicontrol.logging;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

class LogFormatter {

	public static final String LINE_SEPARATOR = "\r\n"; //$NON-NLS-1$

	public String format(LogLevel logLevel, Object message, Throwable throwable) {
		StringBuilder result = new StringBuilder();
        result.append(Thread.currentThread().getName()).append('|');
		result.append(logLevel.getDisplay()).append('|');
		result.append("AP").append('|');
		if (message != null) {
			result.append(message).append('|');
		}
		if (throwable != null) {
			result.append(stackTraceToString(throwable)).append('|');
		}
		result.append(LINE_SEPARATOR);
		return result.toString();
	}

	private static String stackTraceToString(Throwable throwable) {
		CharArrayWriter caw = new CharArrayWriter();
		// The stack trace is printed into an in-memory buffer so it can be appended as text.
		throwable.printStackTrace(new PrintWriter(caw));

		return caw.toString();
	}
}
