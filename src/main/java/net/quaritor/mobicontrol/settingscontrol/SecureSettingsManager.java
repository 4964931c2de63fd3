/*
 * Writes single name/value pairs into Android settings in one of three ways: through
 * Settings.Secure, through Settings.System, or by inserting a name/value row into any content URI
 * given as a string. Each call logs the request at debug level before writing.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class SecureSettingsManager {
    private static final String NAME_KEY = "name";
    private static final String VALUE_KEY = "value";

    private final Context context;
    private final Logger logger;

    @Inject
    public SecureSettingsManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Returns whatever Settings.Secure.putString reports for this write.
     */
    public boolean writeSecureSetting(String name, String value) {
        logger.debugFormat("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", name, value);
        boolean result = Settings.Secure.putString(context.getContentResolver(), name, value);
        logger.debugFormat("[SecureSettingsManager][writeSecureSetting] command: %s result: %s", name, result);
        return result;
    }

    /**
     * Same flow as writeSecureSetting, but aimed at the System table and returning the result of
     * Settings.System.putString.
     */
    public boolean writeSystemSetting(String name, String value) {
        logger.debugFormat("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", name, value);
        boolean result = Settings.System.putString(context.getContentResolver(), name, value);
        logger.debugFormat("[SecureSettingsManager][writeSecureSetting] command: %s result: %s", name, result);
        return result;
    }

    /**
     * Parses path as a content URI and inserts one row with "name" and "value" columns. The URI
     * returned by insert is not examined, and the method returns true once insert returns.
     */
    public boolean writeSetting(String path, String name, String value) {
        logger.debugFormat("[SecureSettingsManager][writeSecureSetting] called with command: %s and value: %s", name, value);
        Uri settingsUri = Uri.parse(path);
        ContentValues cv = new ContentValues();
        cv.put(NAME_KEY, name);
        cv.put(VALUE_KEY, value);
        context.getContentResolver().insert(settingsUri, cv);
        return true;
    }


}
