package net.quaritor.mobicontrol.lockdown.template.replacer;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.lockdown.LockdownProfile;

/**
 * Factory to create all replacers needed for the {@link net.quaritor.mobicontrol.lockdown.template.TemplateRenderer#render(LockdownProfile)} call.
 */
public class ReplacerFactory {

    private final VariableProcessor tokenProcessor;

    @Inject
    ReplacerFactory(final VariableProcessor tokenProcessor) {
        this.tokenProcessor = tokenProcessor;
    }

    /**
     * Create replacer to handle content.
     *
     * @param profile The profile to use for the filling replacements.
     * @return the created replacers.
     */
    public List<Replacer> createReplacers(LockdownProfile profile) {
        List<Replacer> replacers = new ArrayList<>();
        // Order matters: FullMenuReplacer must precede MenuListReplacer so the generated <MCMenuN>
        // tags get filled.
        replacers.add(new TokenReplacer(tokenProcessor));
        // The count and lists are read from the profile on each call, so all replacers see the
        // same items only if getMenuItems is stable.
        replacers.add(new FullMenuReplacer(profile.getMenuItems().size()));
        replacers.add(new MenuListReplacer(profile.getMenuItems()));
        replacers.add(new MenuDetailReplacer(profile.getMenuItems()));
        replacers.add(new ExeIconReplacer(profile.getMenuItems()));

        return replacers;
    }
}
