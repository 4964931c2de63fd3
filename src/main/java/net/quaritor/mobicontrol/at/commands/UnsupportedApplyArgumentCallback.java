package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.processing.UnsupportedFeatureNotifier;

import org.jetbrains.annotations.NotNull;

/**
 * Reports an "apply" argument no handler takes as an unsupported feature.
 */
public class UnsupportedApplyArgumentCallback implements StringCallback {

    private final UnsupportedFeatureNotifier notifier;

    @Inject
    public UnsupportedApplyArgumentCallback(@NotNull final UnsupportedFeatureNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void accept(@NotNull final String arg) {
        // The argument is passed on unchanged; no handler takes it and nothing else is done with
        // it.
        notifier.notifyUnsupported(arg);
    }
}
