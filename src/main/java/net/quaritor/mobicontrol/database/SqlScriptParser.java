/*
 * Splits a SQL script into statements at semicolons while ignoring semicolons inside single- or
 * double-quoted text. A StringTokenizer returns the delimiters as tokens. On an opening quote the
 * delimiter set narrows to that quote alone, and the matching quote restores the full set.
 */
package net.quaritor.mobicontrol.database;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Parses SQL script.
 */
class SqlScriptParser {
    private static final String SEMICOLON = ";";
    private static final String DOUBLE_QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";
    private static final String DELIMITERS = DOUBLE_QUOTE + SINGLE_QUOTE + SEMICOLON;
    private static final Set<String> QUOTE_CHARS = new HashSet<>();

    private final StringTokenizer tokenizer;
    private String currentDelimiters;

    static {
        QUOTE_CHARS.add(DOUBLE_QUOTE);
        QUOTE_CHARS.add(SINGLE_QUOTE);
    }

    public static SqlScriptParser of(String script) {
        return new SqlScriptParser(script);
    }

    SqlScriptParser(String script) {
        tokenizer = new StringTokenizer(script, DELIMITERS, true);
        currentDelimiters = DELIMITERS;
    }

    public boolean hasNext() {
        return tokenizer.hasMoreTokens();
    }

    String nextToken() {
        String result;
        if (!hasNext()) {
            result = null;
        } else {
            result = tokenizer.nextToken(currentDelimiters);
            if (QUOTE_CHARS.contains(result)) {
                // For VALUES('a;b'); the tokens are VALUES(, ', a;b, ', ) and ;, so the inner
                // semicolon stays part of the statement.
                currentDelimiters = result.equals(currentDelimiters) ? DELIMITERS : result;
            }
        }

        return result;
    }

    public String nextStatement() {
        StringBuilder result = new StringBuilder();
        String token = null;
        // Each statement keeps its closing semicolon. If the tokens run out first, the rest of the
        // script is returned without one.
        while (!SEMICOLON.equals(token)) {
            token = nextToken();
            if (token == null) {
                break;
            }
            result.append(token);
        }
        return result.toString();
    }
}
