/*
 * Broadcast receiver that watches package install and add broadcasts and, when the new package's
 * name starts with the base package name from PackageResolver, sends a PACKAGE_INSTALLED message
 * carrying that name under the package key.
 */
package net.quaritor.mobicontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appinfo.PackageResolver;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Receives information if any package is installed.
 */
public class PackageReceiver extends BroadcastReceiver {

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private PackageResolver discoveryManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Android creates receivers itself, so fields are injected on every onReceive before use.
        BaseApplication.getInjector().injectMembers(this);

        String action = intent.getAction();
        logger.debugFormat("[PackageReceiver][onReceive] Got intent: %s", intent);
        if (action.equals(Intent.ACTION_PACKAGE_INSTALL) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Uri data = intent.getData();
            // Package broadcasts carry a package: URI, so the scheme-specific part is the package
            // name.
            String schemeSpecificPart = data.getSchemeSpecificPart();
            logger.debugFormat("[PackageReceiver][onReceive] Start checking: %s", schemeSpecificPart);
            if (isPackageAgent(schemeSpecificPart)) {
                logger.debugFormat("[PackageReceiver][onReceive] Agent installed: %s", schemeSpecificPart);
                sendAgentInstalledNotification(schemeSpecificPart);
            }
        }
    }

    private boolean isPackageAgent(final String suspect) {
        // Plain prefix test: with base a.b, both a.b.x and a.bx count as agents.
        return suspect.startsWith(discoveryManager.getBasePackageName());
    }

    private void sendAgentInstalledNotification(final String appPackage) {
        final Bundle bundle = new Bundle();
        bundle.putString("package", appPackage);
        // The second argument is left empty; only the bundle carries the package name.
        final Message2 message = new Message2("net.quaritor.mobicontrol.PACKAGE_INSTALLED", "", bundle);
        messageBus.send(message);
    }

}
