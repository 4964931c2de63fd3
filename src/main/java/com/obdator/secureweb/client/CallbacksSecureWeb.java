/*
 * AuthenticationClient calls this after the service reports successful authentication.
 */
package com.obdator.secureweb.client;

public interface CallbacksSecureWeb {
	public void onRefresh();
}
