/*
 * Pipeline task that takes the action, the "SSID" string extra and the "result" int extra from a
 * settings-changed message and passes them to onMdmWifiConfigChanged on the owning feature.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

/**
 * Handles a change of MDM Wi-Fi profile settings.
 */
class SettingsChangedTask extends SimpleTask<Void, MobiControlException> {
    final BaseWifiProfilesFeature owner;
    final Message2 event;

    SettingsChangedTask(final BaseWifiProfilesFeature owner, final Message2 event) {
        super();

        this.owner = owner;
        this.event = event;
    }

    @Override
    protected void executeInternal()
            throws MobiControlException {
        this.owner.onMdmWifiConfigChanged(
                this.event.getAction(),
                this.event.getExtras().getString("SSID"),
                this.event.getExtras().getInt("result"));
    }
}
