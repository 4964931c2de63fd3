package net.quaritor.pocket;

/**
 * Simple wrapper for {@code java.util.Random}.
 */
public class RandomSource {
	private static final int DEFAULT_MASK = 0x7FFF;
	private final int mask;
	private final SeededRandom rnd;

	/**
	 * C'tor.
	 *
	 * @param seed random generator seed (timestamp for {@code create} method)
	 * @param mask range mask
	 */
	RandomSource(final long seed, final int mask) {
		this.mask = mask;
		// The same seed always gives the same sequence.
		rnd = new SeededRandom(seed);

	}

	/**
	 * Create pseudo-random numbers stream. The stream is generated based on timestamp.
	 *
	 * @return random stream
	 * @see #createWithSeed(long)
	 */
	public static RandomSource create() {
		// Seeded from wall-clock milliseconds, so two sources created in the same millisecond
		// produce identical streams.
		return createWithSeed(System.currentTimeMillis());
	}

	/**
	 * Create pseudo-random numbers stream with given seed.
	 *
	 * @param seed stream seed
	 * @return random stream
	 */
	public static RandomSource createWithSeed(final long seed) {
		return new RandomSource(seed, DEFAULT_MASK);
	}

	/**
	 * Read next number from a stream.
	 *
	 * @return the next number
	 */
	public int next() {
		return rnd.nextBounded(mask);
	}
}
