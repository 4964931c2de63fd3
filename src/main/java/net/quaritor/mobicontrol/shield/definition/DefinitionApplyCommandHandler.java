/*
 * A FeatureCommand whose Policy is the one Guice binds under the @Definition qualifier; it only
 * passes that policy to its superclass.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.at.commands.FeatureCommand;

public class DefinitionApplyCommandHandler extends FeatureCommand {

    public static final String NAME = "definition";

    @Inject
    public DefinitionApplyCommandHandler(@Definition Policy policy) {
        super(policy);
    }
}
