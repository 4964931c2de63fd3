/*
 * Feature command named LockscreenString. All of its behaviour comes from FeatureCommand, acting
 * on the Policy bound under LockscreenStringBinding.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

public class LockscreenStringSetting extends FeatureCommand {

    public static final String SETTING_NAME = "LockscreenString";


    @Inject
    public LockscreenStringSetting(@LockscreenStringBinding final Policy policy ){
        super(policy);
    }

}
