package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * Gives the commands of a script file the server names in its script message; the file was sent
 * to the device before. %tokens% in the name are expanded, and a name that is not an existing
 * path is looked up under the agent's base folder.
 */
public class CommandProvider {

    private final DeviceEnvironment environment;
    private final FileSystem encodingDetector;
    private final ScriptParser scriptParser;
    private final Logger logger;

    @Inject
    public CommandProvider(final DeviceEnvironment environment, final FileSystem encodingDetector,
                           final ScriptParser scriptParser, final Logger logger) {
        this.environment = environment;
        this.encodingDetector = encodingDetector;
        this.scriptParser = scriptParser;
        this.logger = logger;
    }

    public List<ScriptCommand> getCommands(final String scriptName) {
        File file = new File(environment.expandTokens(scriptName));
        if (!file.exists()) {
            file = new File(environment.getBasePath(), environment.expandTokens(scriptName));
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // getRealPath gives the detected text encoding of the file.
            final String script = StreamUtils.readString(in, encodingDetector.getRealPath(file.getPath()));
            return scriptParser.parse(script);
        } catch (Exception e) {
            logger.errorFormat("[CommandProvider][getCommands] failed to read the script %s", file.getPath(), e);
            return new ArrayList<ScriptCommand>();
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
