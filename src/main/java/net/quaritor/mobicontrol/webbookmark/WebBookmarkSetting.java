/*
 * Feature command bound to the Policy qualified with WebBookmarkQualifier; WEB_BOOKMARK_TYPE names
 * this feature type.
 */
package net.quaritor.mobicontrol.webbookmark;

import javax.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

public class WebBookmarkSetting extends FeatureCommand {
    public static final String WEB_BOOKMARK_TYPE = "WebBookmark";

    @Inject
    public WebBookmarkSetting(@WebBookmarkQualifier Policy policy) {
        super(policy);
    }
}
