package net.quaritor.mobicontrol.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;

/**
 * Script command {@code apply DeviceFeature [wipe]}.
 */
public class DeviceFeatureCommand extends FeatureCommand {

    @Inject
    public DeviceFeatureCommand(final DeviceFeatureProcessor processor) {
        // Guice supplies the singleton processor; FeatureCommand handles the script command
        // itself.
        super(processor);
    }
}
