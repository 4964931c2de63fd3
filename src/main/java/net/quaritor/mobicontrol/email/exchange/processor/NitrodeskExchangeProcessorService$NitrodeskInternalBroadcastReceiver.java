package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.content.Intent;

import com.garravel.android.aidl.ServiceResponse;

import net.quaritor.mobicontrol.BroadcastReceiver.ProtectedBroadcastReceiver;

class NitrodeskExchangeProcessorService$NitrodeskInternalBroadcastReceiver extends ProtectedBroadcastReceiver
{
    final NitrodeskExchangeProcessorService service;

    @Override
    public void onProcess(Context context, Intent intent)
    {
        // Locks the receiver itself, so getParams, which is synchronized on the same object, never
        // reads a half-written lastResponse.
        synchronized (this)
        {
            // Overwrites any earlier response; only the latest one is kept.
            service.lastResponse = (ServiceResponse)intent.getParcelableExtra("params");
            notifyAll();
        }
    }

    NitrodeskExchangeProcessorService$NitrodeskInternalBroadcastReceiver(NitrodeskExchangeProcessorService service)
    {
        this.service = service;
    }

    synchronized ServiceResponse getParams()
    {
        return service.lastResponse;
    }
}
