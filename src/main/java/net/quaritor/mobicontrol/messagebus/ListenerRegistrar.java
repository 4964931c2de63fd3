/*
 * Guice type listener that subscribes whole MessageListener objects to the bus. For every type it
 * encounters, it registers a hook that runs after injection. When the injected object is a
 * MessageListener, the hook reads the class-level @Subscribe annotations and subscribes the object
 * once per target topic. The MessageTarget filter is not consulted here, so receive gets every
 * message on the topic.
 */
package net.quaritor.mobicontrol.messagebus;

import android.util.Log;

import com.google.inject.TypeLiteral;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.AnnotationUtils;
import net.quaritor.mobicontrol.util.Preconditions2;

public class ListenerRegistrar implements TypeListener {

    private final MessageBus messageBus;

    public ListenerRegistrar(final MessageBus messageBus) {
        Preconditions2.checkNotNull(messageBus, "messageBus parameter can't be null.");
        this.messageBus = messageBus;
    }

    @Override
    public <I> void hear(final TypeLiteral<I> type, final TypeEncounter<I> encounter) {
        // The hook fires for each injected instance, so every instance that Guice creates is
        // subscribed separately.
        encounter.register(new InjectionListener<I>() {
            @Override
            public void afterInjection(final I injectee) {
                if (injectee instanceof MessageListener) {
                    dispatch((MessageListener) injectee);
                }
            }
        });
    }

    private void dispatch(final MessageListener listener) {
        final Class<? extends MessageListener> listenerClass = listener.getClass();
        final List<Subscribe> subscribers = AnnotationUtils.findClassAnnotations(listenerClass, Subscribe.class);
        if (subscribers.isEmpty()) {
            final List<ListenerMarker> markers = AnnotationUtils.findClassAnnotations(listenerClass, ListenerMarker.class);
            // A listener with neither annotation is only logged and never subscribed.
            if (markers.isEmpty()) {
                Log.w("soti", listenerClass + " implements message listener interface, but does not provide @" + Subscribe.class + " targets and it is not marked with " + ListenerMarker.class);
            }
        } else {
            final List<MessageTarget> targets = collectTargets(subscribers);
            for (MessageTarget messageTarget: targets) {
                messageBus.subscribe(messageTarget.topic(), listener);
            }
        }
    }

    private static List<MessageTarget> collectTargets(final List<Subscribe> subscribers) {
        final List<MessageTarget> targets = new ArrayList<MessageTarget>();
        for (Subscribe eachSubscriber: subscribers) {
            targets.addAll(Arrays.asList(eachSubscriber.targets()));
        }
        return targets;
    }
}
