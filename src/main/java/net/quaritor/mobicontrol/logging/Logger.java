package net.quaritor.mobicontrol.logging;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends every message to every handler in list order.
 */
public class Logger {

	private final List<LogHandler> handlers;

	public Logger(@NotNull List<LogHandler> handlers) {

		this.handlers = handlers;
	}

	public void debug(Object message) {
		log(LogLevel.DEBUG, message, null);
	}

	public void debugFormat(String format, Object... args) {
		log(LogLevel.DEBUG, new MessageFormatter(format, args), null);
	}

	public void info(Object message) {
		log(LogLevel.INFO, message, null);
	}

	public void infoFormat(String format, Object... args) {
		log(LogLevel.INFO, new MessageFormatter(format, args), null);
	}

	public void warning(Object message) {
		warning(message, null);
	}

	public void warning(Object message, Throwable throwable) {
		log(LogLevel.WARNING, message, throwable);
	}

	public void warningFormat(String format, Object... args) {
		log(LogLevel.WARNING, new MessageFormatter(format, args), null);
	}

	public void errorFormat(String format, Object... args) {
		log(LogLevel.ERROR, new MessageFormatter(format, args), null);
	}

	public void error(Object message, Throwable throwable) {
		log(LogLevel.ERROR, message, throwable);
	}

	public void fatal(Object message) {
		log(LogLevel.FATAL, message, null);
	}

	public synchronized void applyContext(@NotNull Map<String, Object> map) {
		for (LogHandler handler : handlers) {
			handler.applyContext(map);
		}
	}

	/**
	 * Synchronized, so a slow synchronous handler blocks all logging threads.
	 */
	private synchronized void log(LogLevel logLevel, Object message, @Nullable Throwable throwable) {
		for (LogHandler handler : handlers) {
			handler.log(logLevel, message, throwable);
		}
	}
}
