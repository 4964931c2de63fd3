/*
 * Loads a script file from disk and runs it. runFile checks that the file exists, reads it as text
 * using an encoding string taken from the FileSystem, parses it with the ScriptParser and passes
 * the commands to the CommandExecutor without progress tracking, so the script runs from its first
 * line. Read and parse failures are written to the event journal with localized text from the
 * Context. Failures come back as results rather than exceptions. The execute overloads and
 * runRelative all funnel into runFile.
 */
package net.quaritor.mobicontrol.script;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * Reads and executes a script corresponding to a given full path.
 */
public class ScriptFileRunner implements ScriptFileExecutor {

	private final Context context;
	private final DeviceEnvironment storage;
	private final FileSystem encodingDetector;
	private final CommandExecutor executor;
	private final EventJournal errorReporter;
	private final Logger logger;
	private final ScriptParser scriptParser;

	@Inject
	public ScriptFileRunner(final Context context, final DeviceEnvironment storage, final FileSystem encodingDetector,
								   final CommandExecutor executor, final EventJournal errorReporter, final Logger logger, final ScriptParser scriptParser) {
		this.context = context;
		this.storage = storage;
		this.encodingDetector = encodingDetector;
		this.executor = executor;
		this.errorReporter = errorReporter;
		this.logger = logger;
		this.scriptParser = scriptParser;
	}

	@Override
	public CommandResult runFile(File file){
		logger.debugFormat("executing the script, file:%s", file.getPath());
		// A missing file is only logged, not journaled, and gives FAILURE.
		if(file.exists()) {
			final CommandResult commandResult;
			final String filePath = file.getPath();
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				// The string that getRealPath returns for the path is what readString uses as the
				// encoding name.
				final String encoding = encodingDetector.getRealPath(file.getPath());
				logger.debugFormat("the script file encoding is %s, loading the script..", encoding);
				final String script = StreamUtils.readString(inputStream, encoding);
				logger.debugFormat("script is loaded, executing..");
				// Null progress makes the executor run every line from the start and skip its
				// finish step.
				commandResult = executor.execute(scriptParser.parse(script), null);
			} catch (FileNotFoundException e) {
				errorReporter.logError(context.getString(StringResourceIds.str_error_file_not_found));
				logger.errorFormat("script file not found:%s", filePath, e);
				return CommandResult.failure();
			} catch (IOException e) {
				errorReporter.logError(context.getString(StringResourceIds.str_error_file_io, filePath));
				return CommandResult.create(ResultType.NOT_EXECUTABLE);
			} catch (Exception e) {
				logger.errorFormat("failed to parse the script file %s:", filePath, e);
				errorReporter.logError(context.getString(StringResourceIds.str_error_file_io, filePath));
				return CommandResult.failure();
			} finally {
				// Runs on every exit, including the early returns in the catch blocks.
				StreamUtils.closeQuietly(inputStream);
			}
			return commandResult;
		}else{
			logger.errorFormat("file doesn't exists [%s]", file.getPath());
			return CommandResult.failure();
		}
	}

	@Override
	public CommandResult execute(File file) {
		return runFile(file);
	}

	@Override
	public CommandResult execute(String path) {
		return runRelative(path);
	}

	@Override
	public CommandResult runRelative(String path) {
		// Plain concatenation: base "/base/" with "s.txt" gives "/base/s.txt", while base "/base"
		// gives "/bases.txt".
		return runFile(new File(storage.getBasePath() + path));
	}
}
