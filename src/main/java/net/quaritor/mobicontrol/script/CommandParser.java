package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;

/**
 * Splits script text into lines and each line into a keyword and arguments. Blank lines are
 * dropped; a line starting with ';' becomes the ';' comment command. Arguments are separated by
 * white space, double quotes group an argument holding spaces and are removed, and %macros% in the
 * arguments are expanded.
 */
public class CommandParser implements ScriptParser {

    private static final String COMMENT = ";";

    private final VariableProcessor variableProcessor;

    @Inject
    public CommandParser(final VariableProcessor variableProcessor) {
        this.variableProcessor = variableProcessor;
    }

    @Override
    public List<ScriptCommand> parse(final String script) {
        final List<ScriptCommand> commands = new ArrayList<ScriptCommand>();
        if (script == null) {
            return commands;
        }
        for (String line : script.split("\r\n|\r|\n")) {
            line = line.trim();
            // A UTF-8 byte order mark may be left at the start of the text.
            if (line.startsWith("\uFEFF")) {
                line = line.substring(1).trim();
            }
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith(COMMENT)) {
                commands.add(new ScriptCommand(COMMENT, new String[]{line.substring(1).trim()}));
                continue;
            }
            final List<String> tokens = tokenize(line);
            final String[] args = new String[tokens.size() - 1];
            for (int i = 1; i < tokens.size(); i++) {
                args[i - 1] = variableProcessor.substituteAll(tokens.get(i));
            }
            commands.add(new ScriptCommand(tokens.get(0), args));
        }
        return commands;
    }

    private static List<String> tokenize(final String line) {
        final List<String> tokens = new ArrayList<String>();
        final StringBuilder token = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                inToken = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (inToken) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    inToken = false;
                }
            } else {
                token.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }
}
