package net.quaritor.mobicontrol.messagebus;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Delivers messages to the listeners subscribed to their topic. Sends are queued on the bus
 * executor, so they return before the listeners run (postSynchronous is the exception). Each topic
 * keeps a copy-on-write list, so a listener may subscribe or unsubscribe while a message is being
 * delivered; the delivery in progress still sees the list as it was when it began.
 */
public class MessageBus {

    private static final String TAG = "soti";

    private final ExecutorService executor;
    /**
     * Lists are created on first subscribe and never removed. Unsubscribing only empties them.
     */
    private final ConcurrentMap<String, List<MessageListener>> listeners = new ConcurrentHashMap<String, List<MessageListener>>();

    public MessageBus(final ExecutorService executor) {
        this.executor = executor;
    }

    // ----- subscription

    public void subscribe(final String topic, final MessageListener listener) {
        // ConcurrentHashMap rejects null keys, so topics must not be null. putIfAbsent settles a
        // race on first subscribe: if another thread stored a list first, that list is used and
        // ours is dropped, so no listener is lost.
        List<MessageListener> topicListeners = listeners.get(topic);
        if (topicListeners == null) {
            final List<MessageListener> created = new CopyOnWriteArrayList<MessageListener>();
            topicListeners = listeners.putIfAbsent(topic, created);
            if (topicListeners == null) {
                topicListeners = created;
            }
        }
        // Duplicates are kept. A listener added twice is called twice per message.
        topicListeners.add(listener);
    }

    public void registerListener(final String topic, final MessageListener listener) {
        subscribe(topic, listener);
    }

    public void registerListener(final String[] topics, final MessageListener listener) {
        for (String topic : topics) {
            subscribe(topic, listener);
        }
    }

    public void register(final String topic, final MessageListener listener) {
        subscribe(topic, listener);
    }

    public void unsubscribe(final String topic, final MessageListener listener) {
        final List<MessageListener> topicListeners = listeners.get(topic);
        if (topicListeners != null) {
            // Removes one occurrence. An unknown topic or listener is ignored.
            topicListeners.remove(listener);
        }
    }

    public void unregisterListener(final String topic, final MessageListener listener) {
        unsubscribe(topic, listener);
    }

    public void unregisterListener(final String[] topics, final MessageListener listener) {
        for (String topic : topics) {
            unsubscribe(topic, listener);
        }
    }

    public void unregister(final String topic, final MessageListener listener) {
        unsubscribe(topic, listener);
    }

    // ----- sending with a strategy: queued on the bus executor

    /**
     * Queues the message; the strategy decides how listener failures are treated.
     *
     * @throws MessageBusException when the bus no longer accepts messages
     */
    public void sendMessage(final Message2 message, final DeliveryStrategy strategy) {
        // The send returns once the task is queued. The listeners run later on an executor thread.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Failures here are logged by deliverNow and never reach the sender.
                    deliverNow(message, strategy);
                }
            });
        } catch (RejectedExecutionException e) {
            // MessageBusException needs no throws clause here, so it is unchecked. A caller that
            // doesn't catch it gets it from any send variant.
            throw new MessageBusException("Message bus does not accept " + message, e);
        }
    }

    public void send(final Message2 message, final DeliveryStrategy strategy) {
        sendMessage(message, strategy);
    }

    public void deliverWithStrategy(final Message2 message, final DeliveryStrategy strategy) {
        sendMessage(message, strategy);
    }

    public void deliverMessage(final Message2 message, final DeliveryStrategy strategy) {
        sendMessage(message, strategy);
    }

    // ----- sending a message: queued, every listener is tried

    public void sendMessage(final Message2 message) {
        // Every one-argument send variant below ends here with this default strategy.
        sendMessage(message, DeliveryStrategies.asynchronous());
    }

    public void send(final Message2 message) {
        sendMessage(message);
    }

    public void deliver(final Message2 message) {
        sendMessage(message);
    }

    public void publish(final Message2 message) {
        sendMessage(message);
    }

    public void post(final Message2 message) {
        sendMessage(message);
    }

    public void postMessage(final Message2 message) {
        sendMessage(message);
    }

    public void sendMessageAsync(final Message2 message) {
        sendMessage(message);
    }

    /**
     * Same as sendMessage. The throws clause only makes the exception visible in the signature.
     */
    public void sendChecked(final Message2 message) throws MessageBusException {
        sendMessage(message);
    }

    /**
     * Like sendMessage, but a bus that no longer accepts messages is only logged.
     */
    public void sendMessageSilent(final Message2 message) {
        try {
            sendMessage(message);
        } catch (MessageBusException e) {
            // Only the message text is logged, not the stack trace.
            Log.w(TAG, e.getMessage());
        }
    }

    public void sendMessageSilently(final Message2 message) {
        sendMessageSilent(message);
    }

    /**
     * Delivers in the calling thread: the subscribers have run when this returns. A failing
     * listener is logged and the others still get the message.
     */
    public void postSynchronous(final Message2 message) {
        // Bypasses the executor, so this still delivers when the executor rejects work.
        deliverNow(message, DeliveryStrategies.asynchronous());
    }

    // ----- sending by topic name

    public void sendMessage(final String topic) {
        // A message with this topic, no action and empty data.
        sendMessage(Message2.create(topic));
    }

    public void send(final String topic) {
        sendMessage(topic);
    }

    public void broadcast(final String topic) {
        sendMessage(topic);
    }

    public void sendAction(final String topic) {
        sendMessage(topic);
    }

    public void deliverAction(final String topic) {
        sendMessage(topic);
    }

    public void sendTopicMessage(final String topic) {
        sendMessage(topic);
    }

    public void publish(final String topic) {
        sendMessage(topic);
    }

    public void sendMessageSilent(final String topic) {
        sendMessageSilent(Message2.create(topic));
    }

    private void deliverNow(final Message2 message, final DeliveryStrategy strategy) {
        // Topic lookup is exact. A null topic throws NullPointerException here, outside the try
        // below.
        final List<MessageListener> topicListeners = listeners.get(message.getTopic());
        // No subscribers: the message is dropped with no log.
        if (topicListeners == null || topicListeners.isEmpty()) {
            return;
        }
        try {
            strategy.deliver(message, topicListeners);
        } catch (MessageDeliveryException e) {
            Log.w(TAG, "Delivery of " + message + " failed", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Listener failed on " + message, e);
        }
    }
}
