/*
 * Supplies the %mc% placeholder with the application name, read from Android string resources
 * through the injected Context on each call.
 */
package net.quaritor.mobicontrol.deviceinfo;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

class AppNameVariable extends SubstitutionVariable {

    private final Context context;

    @Inject
    public AppNameVariable(final Context context) {
        super("mc");
        this.context = context;
    }

    @Override
    public String getValue() {
        return context.getString(StringResourceIds.app_name);
    }
}
