package net.quaritor.a.handlers;

/**
 * Receives messages of type T.
 */
public interface MessageConsumer<T>
{
	void handle(T message);
}
