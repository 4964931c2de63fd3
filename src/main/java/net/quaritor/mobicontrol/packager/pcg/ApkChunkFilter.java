package net.quaritor.mobicontrol.packager.pcg;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

/**
 * Transformer which selects only APK archives (chunks) from pcg entries.
 */
/* package */final class ApkChunkFilter implements Transformer {
    /**
     * Used as a predicate by FluentList.filter, where the Boolean result decides inclusion.
     */
    @Override
    public Object transform(final Object input) {
        return accept((PackageChunk)input);
    }

    /**
     * Matches a case-insensitive ".apk" suffix on the destination.
     */
    public Boolean accept(final net.quaritor.mobicontrol.packager.pcg.PackageChunk pcgEntry) {
        return pcgEntry.isApk();
    }
}
