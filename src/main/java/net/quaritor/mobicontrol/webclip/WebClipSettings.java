/*
 * Passes the web clip processor to the FeatureCommand base under the feature name "Webclips",
 * which is also the storage section name.
 */
package net.quaritor.mobicontrol.webclip;

import javax.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;

public class WebClipSettings extends FeatureCommand {
    public static final String FEATURE_NAME = "Webclips";

    @Inject
    public WebClipSettings(WebClipProcessor processor) {
        super(processor);
    }
}
