package net.quaritor.mobicontrol.admin;

/**
 * Basic interface for implementation of actions available to both device admin related tasks
 * and device admin related features.
 * <pre>Available operations are:
 * - running the operation itself
 * - getting default value
 * - getting description</pre>
 *
 * @param <V> generic type of operation result
 * @param <E> exception type associated with task
 */
public interface AdminRunnableWithResult<V, E extends Throwable> {

    /**
     * Called only while admin is active. getDefault supplies the result otherwise.
     */
    V run() throws E;

    V getDefault();

    String describe();
}
