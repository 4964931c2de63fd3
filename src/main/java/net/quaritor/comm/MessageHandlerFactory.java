package net.quaritor.comm;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.Map;

/**
 * Message handler factory.
 */
public class MessageHandlerFactory {

    private final Injector injector;
    private final Map<MessageType2, Class<? extends MessageHandler>> handlerTypes;

    /**
     * Constructs a new {@link MessageHandlerFactory} object .
     *
     * @param injector Guice injector.
     * @param handlerTypes map containing message handlers.
     */
    @Inject
    public MessageHandlerFactory(final Injector injector, final Map<MessageType2, Class<? extends MessageHandler>> handlerTypes) {
        // The map is kept as given, so handlers registered later in it are still found.
        this.injector = injector;
        this.handlerTypes = handlerTypes;
    }

    /**
     * Creates {@link MessageHandler} by passed message type.
     *
     * @param message binary message.
     * @return Instance of {@link MessageHandler} or 'null' if handler was not found.
     */
    public MessageHandler createHandler(BinaryMessage message) {
        // A type with no registered handler class yields null rather than an exception, so callers
        // must check before calling handle.
        Class<? extends MessageHandler> handlerClass = handlerTypes.get(message.getBinaryType());
        return (handlerClass == null) ? null : injector.getInstance(handlerClass);
    }
}
