// Stand-in for the push-messaging client's registrar (com.google.android.gcm.GCMRegistrar), without network:
// register() gives the application a registration id (made once, kept in the application's preferences) and
// delivers it as the REGISTRATION broadcast to the application's own receiver, as the push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ISSUED_ID = "issuedId";
    private static final String PROPERTY_SENDERS = "senderIds";

    private GCMRegistrar() {
    }

    private static SharedPreferences preferences(final Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Push messaging needs API level 8 or later. */
    public static void checkDevice(final Context context) {
        // Unlike the library, there is no check for the com.google.android.gsf package, which the
        // library requires.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The application must have a receiver for both push broadcasts. */
    public static void checkManifest(final Context context) {
        // Unlike the library, neither the C2D_MESSAGE permission nor the receivers' SEND
        // permission is checked; only that receivers exist.
        final PackageManager packageManager = context.getPackageManager();
        for (final String action : new String[]{ACTION_REGISTRATION, ACTION_RECEIVE}) {
            final Intent intent = new Intent(action).setPackage(context.getPackageName());
            if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver allowed to receive " + action);
            }
        }
    }

    public static String getRegistrationId(final Context context) {
        // Unlike the library, the id is kept after an application version change instead of being
        // cleared to "".
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(final Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void register(final Context context, final String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        final SharedPreferences preferences = preferences(context);
        String id = preferences.getString(PROPERTY_ISSUED_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        preferences.edit().putString(PROPERTY_ISSUED_ID, id).putString(PROPERTY_SENDERS, join(senderIds)).apply();

        final Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendOrderedBroadcast(intent, null);
    }

    private static String join(final String[] values) {
        final StringBuilder text = new StringBuilder();
        for (final String value : values) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(value);
        }
        return text.toString();
    }

    static void setRegistrationId(final Context context, final String id) {
        preferences(context).edit().putString(PROPERTY_REG_ID, id).apply();
    }
}
