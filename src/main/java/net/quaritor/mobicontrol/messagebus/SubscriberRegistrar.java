/*
 * Guice type listener that subscribes individual methods instead of whole objects. After Guice
 * injects an object whose class carries @SubscriberMarker, it collects that object's @Subscribe
 * methods. Each method is checked to take no arguments or a single Message2, made accessible, and
 * subscribed as one MethodMessageListener per MessageTarget, carrying that target's filter. A
 * marked class with no such methods is only logged.
 */
package net.quaritor.mobicontrol.messagebus;

import android.util.Log;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Method;
import java.util.Map;

import net.quaritor.mobicontrol.util.AnnotationUtils;
import net.quaritor.mobicontrol.util.Preconditions2;

public class SubscriberRegistrar implements TypeListener {

    private final MessageBus messageBus;

    public SubscriberRegistrar(final MessageBus messageBus) {
        Preconditions2.checkNotNull(messageBus, "messageBus parameter can't be null.");
        this.messageBus = messageBus;
    }

    @Override
    public <I> void hear(final TypeLiteral<I> typeLiteral, final TypeEncounter<I> typeEncounter) {
        typeEncounter.register(new InjectionListener<I>() {
            @Override
            public void afterInjection(final I injectee) {
                if (AnnotationUtils.hasAnnotation(injectee.getClass(), SubscriberMarker.class)) {
                    registerSubscribers(injectee);
                }
            }
        });
    }

    private void registerSubscribers(final Object injectee) {
        final Class<?> injecteeClass = injectee.getClass();
        final Map<Method, Subscribe> eachSubscriber = AnnotationUtils.findMethodAnnotations(injecteeClass, new SubscribeAnnotationFinder());
        if (eachSubscriber.isEmpty()) {
            Log.w("soti", injecteeClass + " declares @" + SubscriberMarker.class + ", but does not provide @" + Subscribe.class + " target methods");
        } else {
            Log.i("soti", Thread.currentThread().getName() + "|[SubscriberRegistrar][handleSubscriber] - " + injectee.getClass() + " subscribes: " + eachSubscriber);
            for (Map.Entry<Method, Subscribe> subscriber: eachSubscriber.entrySet()) {
                registerMethod(injectee, subscriber.getKey(), subscriber.getValue());
            }
        }
    }

    private void registerMethod(Object injectee, Method method, Subscribe subscriber) {
        // Validation throws IllegalStateException before this method gets any subscription, while
        // methods already registered for the object stay subscribed.
        validateMethod(method);
        // Lets private subscriber methods be invoked; without it, MethodMessageListener would hit
        // IllegalAccessException and throw IllegalStateException.
        method.setAccessible(true);

        // A method that lists two targets gets two separate listeners, one per topic, each with
        // its own filter.
        for (MessageTarget target : subscriber.targets()) {
            final String topic = target.topic();
            final String filter = target.filter();
            messageBus.subscribe(topic, new MethodMessageListener(filter, method, injectee));
        }
    }

    private static void validateMethod(final Method method) {
        final Class<?>[] parameterTypes = method.getParameterTypes();
        String exceptionMessage = String.format("Method %s is not compatible with %s. Method should have zero arguments or single %s argument",
                                                       method, Subscribe.class, Message2.class);
        if (parameterTypes.length > 1) {
            throw new IllegalStateException(exceptionMessage);
        }
        // The parameter type must equal Message2 exactly, so a subtype or supertype parameter is
        // rejected.
        if (parameterTypes.length == 1 && (!parameterTypes[0].equals(Message2.class))) {
            throw new IllegalStateException(exceptionMessage);
        }
    }
}
