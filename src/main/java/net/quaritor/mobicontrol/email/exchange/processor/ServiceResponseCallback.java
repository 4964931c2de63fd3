/*
 * Receives the ServiceResponse that NitrodeskCommandClient passes back after a command; that
 * caller never passes null.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import com.garravel.android.aidl.ServiceResponse;

interface ServiceResponseCallback {

    void onResponse(ServiceResponse responseParams);
}
