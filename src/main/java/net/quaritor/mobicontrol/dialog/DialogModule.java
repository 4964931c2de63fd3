/*
 * Guice module that binds AuthDialogReceiver as a singleton. It also builds a string-keyed map of
 * modal dialogs, one per auth method name, which Guice injects into that receiver.
 */
package net.quaritor.mobicontrol.dialog;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;

@Id( value = "dialog")
public class DialogModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AuthDialogReceiver.class).in(Singleton.class);
        bindAuthDialogs();
    }

    /**
     * Protected and non-final, so a subclass module can override it to bind a different set of
     * dialogs.
     */
    protected void bindAuthDialogs() {
        // Map keys must equal the actions AuthDialogReceiver gets; an unbound action shows nothing.
        final MapBinder<String, ModalDialog> mapbinder = MapBinder.newMapBinder(binder(), String.class, ModalDialog.class);
        mapbinder.addBinding(AuthDialogReceiver.LDAP_AUTH_METHOD).to(LoginDialog.class);
        mapbinder.addBinding(AuthDialogReceiver.PASSWORD_AUTH_METHOD).to(PasswordDialog.class);
    }
}
