/*
 * Reacts to the network-changed topic it subscribes to by sending a CHECK_SETTINGS_AND_CONNECT
 * command on the message bus. It does so only while NetworkInfo2 reports a connected active
 * network.
 */
package net.quaritor.mobicontrol.network;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BroadcastReceiver.BaseBroadcastListener;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

import org.jetbrains.annotations.NotNull;

@Subscribe(targets = {
		@MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED") })
public class NetworkChangeListener extends BaseBroadcastListener {

	private final MessageBus messageBus;
	private final NetworkInfo2 networkInfo;

	@Inject
	public NetworkChangeListener(@NotNull final Context context, @NotNull final MessageBus messageBus,
			@NotNull final NetworkInfo2 networkInfo) {
		super(context);

		this.messageBus = messageBus;
		this.networkInfo = networkInfo;
	}

	@Override
	public void onProcess(final Context context, final Intent intent) {
		// The intent's contents are not read; connectivity is checked fresh, so a change that
		// leaves the device offline sends nothing.
		if (networkInfo.isNetworkConnected()) {
			messageBus.sendMessage(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());

		}
	}

}
