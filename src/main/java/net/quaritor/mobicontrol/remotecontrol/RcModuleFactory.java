package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotations.EmptyModule;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.RcConfiguration;

/**
 * Picks the remote-control module for the detected configuration: the first registered module
 * whose matcher fits, in registration order; an empty module when none fits.
 */
public class RcModuleFactory {
    private final List<CompatibilityMatchers.Matcher> matchers = new ArrayList<>();
    private final List<Module> modules = new ArrayList<>();

    public void register(CompatibilityMatchers.Matcher matcher, Module module) {
        matchers.add(matcher);
        modules.add(module);
    }

    public Module createRcModule(RcConfiguration rcConfiguration, ApiConfiguration apiConfiguration) {
        for (int i = 0; i < matchers.size(); i++) {
            if (matchers.get(i).matches(rcConfiguration, apiConfiguration)) {
                return modules.get(i);
            }
        }
        return new EmptyModule();
    }
}
