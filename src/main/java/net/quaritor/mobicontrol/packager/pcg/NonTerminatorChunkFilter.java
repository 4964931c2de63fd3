package net.quaritor.mobicontrol.packager.pcg;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

/**
 * Transformer which select non-terminal entries from pcg package.
 */
/* package */final class NonTerminatorChunkFilter implements Transformer {
    /**
     * Used as a predicate by FluentList.filter, and it keeps every chunk except terminators.
     */
    @Override
    public Object transform(final Object input) {
        return accept((PackageChunk)input);
    }

    public Boolean accept(final net.quaritor.mobicontrol.packager.pcg.PackageChunk pcgEntry) {
        return !pcgEntry.isTerminator();
    }
}
