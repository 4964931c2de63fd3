/*
 * Builds and reads back the pending action that asks for an application to be uninstalled. The
 * Intent for UninstallApplicationActivity is flattened to a URI string and stored under the uri
 * key of the message payload, and readPendingActionIntent parses that string back into an Intent,
 * so both sides depend on the same key. The action id comes from the package name alone.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.util.Preconditions2;

final class AppcontrolPendingActions {
	static final String APPLICATION_UNINSTALLATION = "net.quaritor.mobicontrol.appcontrol.APPLICATION_UNINSTALLATION";
	static final String URI_KEY = "uri";

	private AppcontrolPendingActions() {
	}

	static PendingAction createUninstallAction(final Context context, final String packageName) {
		Preconditions2.checkNotNull(context, "context parameter can't be null.");
		Preconditions2.checkNotNull(packageName, "packageName parameter can't be null or empty.");

		Bundle payload = new Bundle();
		// Intent.toURI keeps the component, flags and packageName extra in the string, so the
		// Intent can be rebuilt from the message alone.
		payload.putString(URI_KEY, createIntent(context, packageName).toURI());

		PendingAction action = new PendingAction(
			PendingAction2.APPLICATION_UNINSTALL,
			context.getString(StringResourceIds.str_pending_application_uninstallation_required),
			context.getString(StringResourceIds.str_pending_application_uninstallation_required_description),
			Message.create(APPLICATION_UNINSTALLATION, "", payload));

		action.setId(createId(packageName));
		return action;
	}

	static String createId(final String packageName) {
		Preconditions2.checkNotNull(packageName, "packageName parameter can't be null or empty.");

		// Example: package com.example.app gives the id uninstall.com.example.app; the same
		// package always yields the same id.
		return "uninstall." + packageName;
	}

	static Intent readPendingActionIntent(final Message2 message) {
		try {
			return Intent.getIntent(message.getData().getString(URI_KEY));
		} catch (URISyntaxException e) {
			// A payload string that cannot be parsed as an Intent URI surfaces as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	private static Intent createIntent(final Context context, final String packageName) {
		Intent uninstallIntent = new Intent(context, UninstallApplicationActivity.class);

		// Android requires NEW_TASK when starting an activity from a non-activity Context;
		// CLEAR_TOP clears activities above an existing instance.
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		uninstallIntent.putExtra("packageName", packageName);

		return uninstallIntent;
	}
}
