/*
 * Guice provider that decides, on every get(), which upgrade install command to build. It builds
 * the success variant when the detector reports a release signature and the end variant otherwise.
 * Both come from the injector, so they share the application's bindings.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.signature.DeviceDetector;
import net.quaritor.mobicontrol.script.Command;

public class CommandProvider implements Provider<Command> {

    private final Injector injector;
    private final DeviceDetector upgradeSettings;

    @Override
    public Command get() {
        return selectInstallCommand();
    }

    @Inject
    public CommandProvider(final DeviceDetector upgradeSettings, final Injector injector) {
        this.upgradeSettings = upgradeSettings;
        this.injector = injector;
    }

    /**
     * Each call creates its command through the injector, so unscoped bindings give a fresh
     * instance per call.
     */
    public Command selectInstallCommand() {
        return upgradeSettings.isReleaseSignature() ?
                injector.getInstance(AgentUpgradeSuccessCommand.class) :
                injector.getInstance(AgentUpgradeEndCommand.class);

    }
}
