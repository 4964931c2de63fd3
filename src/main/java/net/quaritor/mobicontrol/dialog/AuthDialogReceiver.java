package net.quaritor.mobicontrol.dialog;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

/**
 * Queues the dialog bound to the message action; actions with no bound dialog are silently ignored.
 */
@Singleton
@Subscribe( targets = @MessageTarget(topic = "net.quaritor.mobicontrol.auth.dialog"))
public class AuthDialogReceiver implements MessageListener {
    public static final String LDAP_AUTH_METHOD = "LDAP_AUTH";
    public static final String PASSWORD_AUTH_METHOD = "PASSWORD_AUTH";

    private final Map<String, ModalDialog> handlers;

    @Inject
    public AuthDialogReceiver(Map<String, ModalDialog> handlers) {
        this.handlers = handlers;
    }

    @Override
    public void receive(Message2 message) {
        // Keys are the auth method names bound in DialogModule, compared against the message
        // action (the topic is always the auth dialog topic).
        if (handlers.containsKey(message.getAction())) {
            handlers.get(message.getAction()).enqueueLast();
        }
    }
}
