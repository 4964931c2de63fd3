package net.quaritor.mobicontrol.ui;

/**
 * Abstract view Holder interface
 */
public interface ViewHolder<T> {
    /**
     * Binds dataObject, shown at the given position, to the holder's views.
     */
    void fill (final T dataObject, int position);
}
