/*
 * Guice module that binds one shared Logger with two handlers in order: logcat under the given
 * tag, then a file in the app's private logs directory. Both start at DEBUG. The file handler is
 * opened at once and wrapped so its writes run on a background thread. If opening throws an
 * IOException, the error goes to logcat and a NullLogSink takes its place, so the Logger still
 * gets two handlers.
 */
package net.quaritor.mobicontrol.logging;

import android.content.Context;
import android.util.Log;

import com.google.inject.AbstractModule;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class LogModule extends AbstractModule {

	private final String logTag;
	private final String logFileName;
	private final Context context;

	public LogModule(@NotNull Context context, @NotNull String logFileName, @NotNull String logTag) {

		this.context = context;
		this.logFileName = logFileName;
		this.logTag = logTag;
	}

	@Override
	protected void configure() {
        List<LogHandler> logHandlers = new LinkedList<>();
        logHandlers.add(createLogcatHandler());
		logHandlers.add(createFileLogHandler());

		bind(Logger.class).toInstance(new Logger(logHandlers));
	}

	private LogcatHandler createLogcatHandler() {
		return new LogcatHandler(LogLevel.DEBUG, new LogFormatter(), logTag);
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private LogHandler createFileLogHandler() {
		LogHandler logHandler;
		try {
			File dir = new File(context.getDir("logs", Context.MODE_PRIVATE).toString()); // NON-NLS
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File logFile = new File(dir, logFileName);

			TruncatingFileLogSink fileHandler = new TruncatingFileLogSink(LogLevel.DEBUG, logFile.getPath(), TimestampFormatter.createDefault());
			fileHandler.open();
			// A single-thread executor runs file writes one at a time, in the order they were
			// submitted.
			logHandler = new ExecutorLogHandler(fileHandler, Executors.newSingleThreadExecutor());
		} catch (IOException e) {
			Log.e(logTag, String.format("[%s][createFileLogHandler] - failed to create file logger!",
                    LogModule.class.getSimpleName()), e);

			logHandler = new NullLogSink();
		}

		return logHandler;
	}
}
