/*
 * Device manager for which no capability check is made. Everything besides isSupported comes from
 * the base class, which receives the journal and context.
 */
package net.quaritor.mobicontrol.device;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

import net.quaritor.mobicontrol.event.EventJournal;

import org.jetbrains.annotations.NotNull;

/**
 * Simple Device Manager implementation that always returns {@code true} for isSupported.
 */
public class SimpleDeviceManager extends BaseDeviceManager {

    @Inject
    public SimpleDeviceManager(final @NotNull Context context,
                               final @NotNull ScheduledExecutorService executor,
                               final @NotNull EventJournal eventJournal) {
        super(eventJournal, context);
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
