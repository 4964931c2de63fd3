/*
 * Wraps java.util.Random with a fixed seed, so each instance repeats one sequence.
 */
package net.quaritor.pocket;

import java.util.Random;

class SeededRandom extends Random {
	private static final long SERIAL_VERSION_UID = 5808128346552529971L;

	SeededRandom(final long seed) {
		super(seed);
	}

	/**
	 * ANDs a random int with bound, keeping only its set bits; bound 7 gives 0 through 7.
	 */
	public int nextBounded(final int bound) {
		return nextInt() & bound;
	}
}
