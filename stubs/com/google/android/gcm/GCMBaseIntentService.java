// Stand-in for the push-messaging client's intent service (com.google.android.gcm.GCMBaseIntentService):
// keeps the registration id from REGISTRATION intents and calls onRegistered/onUnregistered/onError, and
// hands RECEIVE intents to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    private final String[] senderIds;

    protected GCMBaseIntentService(final String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds == null ? new String[0] : senderIds.clone();
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final Context context = getApplicationContext();
        final String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            final String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            final String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                final String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                // Unlike the library, SERVICE_NOT_AVAILABLE is never retried with backoff; every
                // error goes straight to onError.
                onError(context, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
