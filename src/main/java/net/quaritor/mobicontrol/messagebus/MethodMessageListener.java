/*
 * Adapts one reflectively found method into a MessageListener bound to its target object. receive
 * invokes the method when the stored string is empty or when message.matches accepts it.
 * SubscriberRegistrar passes the MessageTarget filter as that string.
 */
package net.quaritor.mobicontrol.messagebus;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/* package */ class MethodMessageListener implements MessageListener {
    private final String topic;
    private final Method method;
    private final Object target;

    public MethodMessageListener(final String topic, final Method method, final Object target) {
        this.topic = topic;
        this.method = method;
        this.target = target;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        if (TextUtils.isEmpty(topic) || message.matches(topic)) {
            try {
                invokeMethod(message);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            } catch (InvocationTargetException ex) {
                // An exception thrown by the invoked method arrives wrapped in
                // InvocationTargetException and is rewrapped for the delivery strategies; access
                // failures become unchecked instead.
                throw new MessageDeliveryException(ex);
            }
        }
    }

    private void invokeMethod(final Message2 message) throws IllegalAccessException, InvocationTargetException {
        // A method with no parameters is called without the message; otherwise its single
        // parameter receives the message.
        if (method.getParameterTypes().length == 0) {
            this.method.invoke(target);
        } else {
            this.method.invoke(target, message);
        }
    }
}
