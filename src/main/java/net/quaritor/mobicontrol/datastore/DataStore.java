package net.quaritor.mobicontrol.datastore;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Answers custom data items: the item's expression is evaluated with the agent's %macros%.
 */
public class DataStore {
    private final VariableProcessor variableProcessor;
    private final Logger logger;

    @Inject
    public DataStore(final VariableProcessor variableProcessor, final Logger logger) {
        this.variableProcessor = variableProcessor;
        this.logger = logger;
    }

    /**
     * The key only labels the debug log line. The output depends on the expression alone.
     */
    public QueryResult query(final String key, final String expression) {
        // Every %macro% in the expression is replaced before the result is built.
        final String output = variableProcessor.substituteAll(expression);
        logger.debugFormat("[DataStore][query] %s: [%s] -> [%s]", key, expression, output);
        return new QueryResult(key, output);
    }
}
