/*
 * Sums getFileSize over the items it is applied to. Each instance keeps a running total, so every
 * separate sum needs a new instance.
 */
package net.quaritor.mobicontrol.contentmgmt;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

class TotalSizeCollector implements Transformer<Void, ContentInfo> {

    private long totalSize;

    @Override
    public Void transform(ContentInfo item) {
        return accumulate(item);
    }

    public Void accumulate(ContentInfo item) {
        totalSize += item.getFileSize();
        // Returns null because the Transformer's result type is Void.
        return null;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
