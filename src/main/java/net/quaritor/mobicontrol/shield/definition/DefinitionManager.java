/*
 * Reads the installed definitions version from app preferences and runs definition updates as a
 * task on the injected Executor. The update time is recorded in DefinitionStorage only when the
 * engine update returns normally. update only submits the task, and any failure is handled inside
 * that task rather than returned to the caller.
 */
package net.quaritor.mobicontrol.shield.definition;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;

public class DefinitionManager {

    private final Executor executor;
    final DefinitionStorage definitionStorage;
    final Context context;
    final Logger logger;

    @Inject
    public DefinitionManager(DefinitionStorage definitionStorage, Executor executor, Context context, Logger logger) {
        this.definitionStorage = definitionStorage;
        this.executor = executor;
        this.context = context;
        this.logger = logger;
    }

    protected String getDefinitionsVersion() {
        // Returns an empty string when the preference has never been set, and reads it fresh on
        // every call.
        return AppPreferencesEngine.getStringPreference(this.context, "PREF_DEFINITIONS_FILE_VERSION", "");
    }

    public void update() {
        // Whether this runs on another thread depends on the Executor that is bound. The caller
        // gets no result or error back either way.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Definitions.updateDefinitions(context);
                    // Reached only if updateDefinitions returned without throwing, so a failed
                    // update keeps the previous timestamp.
                    definitionStorage.updateLastDefinitionsUpdateDate(new Date());
                } catch (NullPointerException e) {
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                } catch (IOException e) {
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", e);
                } catch (Definitions.WRDefinitionsFileCorrupt wrDefinitionsFileCorrupt) {
                    logger.error("[DefinitionManager][update] - failed to updated definitions.", wrDefinitionsFileCorrupt);
                }
            }
        });
    }
}
