/*
 * Front end of logging that passes each message to a list of LogHandlers in list order, and each
 * handler makes its own level check. Plain methods pass the message object unchanged. The Format
 * methods wrap the format and its arguments in a MessageFormatter, so String.format runs only when
 * a handler turns the message into text. The varargs overloads join their first argument with the
 * rest and reuse the Format methods. log and applyContext share the instance lock, so a context
 * change never runs in the middle of a dispatch.
 */
package net.quaritor.mobicontrol.logging;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Logger {

	private final List<LogHandler> handlers;

	public Logger(@NotNull List<LogHandler> handlers) {

		this.handlers = handlers;
	}

	public void debug(Object message) {
		log(LogLevel.DEBUG, message, null);
	}

	public void debug(Object message, Throwable throwable) {
		log(LogLevel.DEBUG, message, throwable);
	}

	/**
	 * Same as debugFormat with at least one argument.
	 */
	public void debug(String format, Object arg, Object... moreArgs) {
		debugFormat(format, join(arg, moreArgs));
	}

	public void debugFormat(String format, Object... args) {
		log(LogLevel.DEBUG, new MessageFormatter(format, args), null);
	}

	public void info(Object message) {
		log(LogLevel.INFO, message, null);
	}

	/**
	 * Same as infoFormat with at least one argument.
	 */
	public void info(String format, Object arg, Object... moreArgs) {
		infoFormat(format, join(arg, moreArgs));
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

	/**
	 * Same as warningFormat with at least one argument.
	 */
	public void warning(String format, Object arg, Object... moreArgs) {
		warningFormat(format, join(arg, moreArgs));
	}

	public void warn(Object message) {
		warning(message);
	}

	public void warn(String format, Object arg, Object... moreArgs) {
		warningFormat(format, join(arg, moreArgs));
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

	public void error(Object message) {
		log(LogLevel.ERROR, message, null);
	}

	/**
	 * Same as errorFormat with at least one argument.
	 */
	public void error(String format, Object arg, Object... moreArgs) {
		errorFormat(format, join(arg, moreArgs));
	}

	public void fatal(Object message) {
		log(LogLevel.FATAL, message, null);
	}

	private static Object[] join(Object first, Object[] rest) {
		// Example: join("a", ["b", "c"]) gives ["a", "b", "c"], and an empty rest gives a
		// one-element array.
		final Object[] args = new Object[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}

	public synchronized void applyContext(@NotNull Map<String, Object> map) {
		for (LogHandler handler : handlers) {
			handler.applyContext(map);
		}
	}

	/**
	 * Synchronized, so handlers take one message at a time and lines from different threads are
	 * not mixed. A slow handler delays every caller.
	 */
	private synchronized void log(LogLevel logLevel, Object message, @Nullable Throwable throwable) {
		for (LogHandler handler : handlers) {
			handler.log(logLevel, message, throwable);
		}
	}
}
