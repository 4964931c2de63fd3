/*
 * Filter that ArchiveReader.getPlainFiles passes to FluentList to keep ordinary files.
 */
package net.quaritor.mobicontrol.packager.pcg;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

/**
 * Transformer which selects regular files from pcg package.
 */
/* package */final class PlainFileChunkFilter implements Transformer {
    @Override
    public Object transform(final Object input) {
        return accept((PackageChunk)input);
    }

    public Boolean accept(final net.quaritor.mobicontrol.packager.pcg.PackageChunk pcgEntry) {
        // Rejects terminators, APKs (destination ending in ".apk") and pipes (destination starting
        // with "|/").
        return !pcgEntry.isTerminator() && !pcgEntry.isApk() && !pcgEntry.isPipe();
    }
}
