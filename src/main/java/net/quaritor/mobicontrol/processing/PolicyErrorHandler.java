/*
 * Turns policy failures reported to the pipeline into unsupported-feature notifications.
 */
package net.quaritor.mobicontrol.processing;

import com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

import net.quaritor.mobicontrol.pipeline.ExceptionHandler;

/**
 * Generic policy error handler. Processes policy exceptions.
 */
public class PolicyErrorHandler implements ExceptionHandler {

	private final UnsupportedFeatureNotifier notifier;

	@Inject
	public PolicyErrorHandler(@NotNull UnsupportedFeatureNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
    public void handle(@NotNull final Throwable e) {
        // Any other Throwable is ignored, since only a PolicyException carries the feature key the
        // notifier needs to name the feature.
        if(e instanceof PolicyException) {
			notifier.notifyUnsupported(((PolicyException)e).getFeatureKey());
        }
    }
}
