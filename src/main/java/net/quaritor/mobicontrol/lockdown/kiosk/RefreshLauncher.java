/*
 * Ignores everything in the URI and only sends a lockdown menu refresh message on the MessageBus,
 * then returns true. Because it reads no host or path, any URI routed here has the same effect.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

import net.quaritor.mobicontrol.lockdown.exceptions.LockdownException;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class RefreshLauncher extends UriLauncher {

    public static final String REFRESH = "refresh";
    private final MessageBus eventBus;

    /**
     * Protected constructor that sets the Context
     *
     * @param context application context
     */
    @Inject
    protected RefreshLauncher(Context context, MessageBus eventBus) {
        super(context);
        this.eventBus = eventBus;
    }

    @Override
    boolean handleUri(Uri uri) throws LockdownException {
        eventBus.send(Message2.create("net.quaritor.mobicontrol.lockdown.menu.refresh"));
        return true;
    }
}
