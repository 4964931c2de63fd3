/*
 * Contract for one data source: it is given its item, collects on each run, and resets on removal.
 */
package net.quaritor.mobicontrol.collector;

public interface Collector {

    void setItem(final CollectedItem item);

    CollectionResult collect() throws CollectionException;

	void reset();
}
