/*
 * A Guice module whose configure adds no bindings.
 */
package net.quaritor.mobicontrol.annotations;

import com.google.inject.AbstractModule;

public class EmptyModule extends AbstractModule {
    @Override
    protected void configure() {
    }
}
