/*
 * Replaces %mcsitename% with the string stored under SITE_NAME_SETTING. It falls back to an empty
 * string when the setting holds no string value.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

class SiteNameVariable extends SubstitutionVariable {

    private final SettingsStorage siteProvider;

    @Inject
    public SiteNameVariable(SettingsStorage siteProvider) {
        super("mcsitename");
        this.siteProvider = siteProvider;
    }

    @Override
    public String getValue() {
        return this.siteProvider.getValue(AgentConstants.SITE_NAME_SETTING).getString().or("");
    }
}
