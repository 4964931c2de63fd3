/*
 * Receives the built injector on the executor thread, from either initializeAsync's task or
 * whenReady.
 */
package net.quaritor.mobicontrol.startup;

import com.google.inject.Injector;

public interface InjectorCallback {
    void onInjectorReady(Injector injector);
}
