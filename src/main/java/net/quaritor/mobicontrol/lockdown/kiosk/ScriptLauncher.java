/*
 * Runs a script file named by the URI path through the injected ScriptFileExecutor. A path that is
 * missing or names a directory gets a long toast and an error log instead. Either way handleUri
 * returns true, so callers cannot tell a missing script from one that ran.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.script.ExecutorQualifier;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

public class ScriptLauncher extends UriLauncher {
    public static final String SCRIPT = "script";

    private final ScriptFileExecutor scriptRunner;
    private final Logger logger;

    @Inject
    public ScriptLauncher(Context context, @ExecutorQualifier ScriptFileExecutor scriptRunner, Logger logger) {
        super(context);
        this.scriptRunner = scriptRunner;
        this.logger = logger;
    }

    @Override
    public boolean handleUri(Uri uri) {
        return runScript(uri);
    }

    private boolean runScript(Uri uri) {
        final File file = new File(uri.getPath());
        if (!file.exists() || !file.isFile()) {
            Toast.makeText(getContext().getApplicationContext(), StringResourceIds.error_script_execution_failed, Toast.LENGTH_LONG).show();
            logger.errorFormat("file [%s] not found", file.getPath());
        } else {
            scriptRunner.execute(file);
        }
        return true;
    }
}
