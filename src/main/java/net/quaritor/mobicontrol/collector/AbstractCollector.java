/*
 * Base for collectors: keeps the item handed over by setItem for subclasses to read, and makes
 * reset do nothing.
 */
package net.quaritor.mobicontrol.collector;

public abstract class AbstractCollector implements Collector {
    private CollectedItem item;

    @Override
    public void reset() { }

    @Override
    public void setItem(final CollectedItem item) {
        this.item = item;
    }

    protected CollectedItem getItem() {
        return item;
    }
}
