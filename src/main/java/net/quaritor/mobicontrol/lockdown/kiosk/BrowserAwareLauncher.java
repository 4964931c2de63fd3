package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.featurecontrol.feature.application.LgDisableBrowserFeature;
import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Blocks plain http URLs while the browser-disable feature is on, and otherwise hands the URL to
 * the normal router.
 */
public class BrowserAwareLauncher extends UrlRouter {

    private final LgDisableBrowserFeature browserFeature;
    private final Logger logger;
    private final Context context;

    @Inject
    public BrowserAwareLauncher(Context context, LgDisableBrowserFeature browserFeature, Map<String, UriLauncher> launchers,
                                MessageBus messageBus, Logger logger) {
        super(context, launchers, messageBus);

        Preconditions2.checkNotNull(browserFeature, "browserFeature parameter can't be null.");

        this.browserFeature = browserFeature;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public boolean route(String url) throws LockdownException {
        if (browserFeature.getFeatureState() && url.toLowerCase().startsWith("http://")) {
            logger.warningFormat("Kiosk launcher will not launch URL{%s} as browser is disabled!", url);
            Toast.makeText(context, context.getString(StringResourceIds.lockdown_browser_conflict),
                    Toast.LENGTH_SHORT).show();
            // Returns true when the URL was blocked; otherwise the normal routing result.
            return true;
        }

        return super.route(url);
    }
}
