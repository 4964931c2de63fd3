/*
 * Broadcast receiver that, on each processed intent, field-injects itself from the application
 * injector and then hands the intent to the receiver bound with @Admin. Injection must come first,
 * because only injection fills the adaptee field.
 */
package net.quaritor.mobicontrol.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastReceiver.ProtectedBroadcastReceiver;

public class DeviceAdminAdapter extends ProtectedBroadcastReceiver {

    @Inject @Admin
    private BroadcastReceiver adaptee;

    @Override
    public void onProcess(Context context, Intent in) {
        BaseApplication.getInjector().injectMembers(this);
        adaptee.onReceive(context, in);
    }
}
