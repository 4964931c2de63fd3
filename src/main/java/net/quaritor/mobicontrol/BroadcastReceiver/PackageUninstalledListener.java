/*
 * Listens on the message bus for package-removal broadcasts. For an ACTION_PACKAGE_REMOVED intent
 * that has a data URI, it posts a PACKAGE_UNINSTALLED message whose bundle holds the removed
 * package name under "package". Other actions and intents without data are only logged.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

@Subscribe(targets = { @MessageTarget(topic = "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED") })
public class PackageUninstalledListener extends BaseBroadcastListener {

	private final MessageBus messageBus;

	private final Logger logger;

	@Inject
	public PackageUninstalledListener(final Context context,
			final MessageBus messageBus,
			final Logger logger) {
		super(context);
		this.messageBus = messageBus;
		this.logger = logger;
	}

	// The context received here is the one given at construction, passed on by
	// BaseBroadcastListener.
	@Override
	protected void onProcess(final Context context, final Intent intent) {
		logger.debugFormat("[PackageUninstalledListener][onProcess] Got intent: %s", intent);
		if (intent.getData() != null) {
			final String packageName = intent.getData().getSchemeSpecificPart();

			// Unlike the install listener, no package name is excluded here, so every removal is
			// reported.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				sendPackageUninstalledNotification(packageName);
			}
		}
	}

	private void sendPackageUninstalledNotification(final String packageName) {
		final Bundle b = new Bundle();
		b.putString("package", packageName);
		final Message2 msg = new Message2("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", "", b);

		this.messageBus.postMessage(msg);
	}

}
