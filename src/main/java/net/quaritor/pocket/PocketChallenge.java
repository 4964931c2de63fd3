/*
 * Keeps an 8-entry byte state, seeded from the first 8 bytes of a challenge, from which two slot
 * positions are derived. indexFor turns the values at positions 3 and 5 into an offset below 8,
 * stepping past 3 and 5 themselves. setSlot and getSlot write or read through that offset, and
 * advance refills the whole state from SecureRandom.
 */
package net.quaritor.pocket;

import java.security.SecureRandom;

import net.quaritor.crypto.BinaryBuffer;

public final class PocketChallenge {

	public static final int MAX_BYTE = 0xFF;

	private static final int KEY_BYTES = 8;

	private static final int IDX_A = 3;
	private static final int IDX_B = 5;

	private static final int ODD_MOD = 2;
	private static final int MULTIPLIER = 0x6B;
	private static final int STATE_SIZE = 8;

	private final SecureRandom seedSource;
	private final int[] state;

	/**
	 * The challenge must hold at least 8 bytes, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public PocketChallenge(final byte[] challenge) {
		seedSource = new SecureRandom();
		state = new int[KEY_BYTES];

		for (int i = 0; i < STATE_SIZE; i++) {
			state[i] = challenge[i] & MAX_BYTE;
		}
	}

	public void advance() {
		for (int state_index = 0; state_index < STATE_SIZE; state_index++) {
			state[state_index] = (seedSource.nextInt() * MULTIPLIER) & MAX_BYTE;
		}
		int lo = state[IDX_A] % (KEY_BYTES);
		if (lo == IDX_A || lo == IDX_B) {
			++lo;
		}

		int hi = state[IDX_B] % (KEY_BYTES);
		if (hi == IDX_A || hi == IDX_B) {
			++hi;
		}
		// When the two derived offsets are equal, state[5] is raised by 2, which moves the offset
		// derived from position 5.
		if (hi == lo) {
			state[IDX_B] += ODD_MOD;
		}
	}

	int indexFor(final boolean bIdxA) {
		int idx = bIdxA ? IDX_A : IDX_B;
		int ofs = (state[idx] & MAX_BYTE) % (KEY_BYTES);
		// Example: state[3] = 13 gives 13 % 8 = 5, which is stepped to 6; state[5] = 10 gives 2,
		// which is used as is.
		return ofs == IDX_A || ofs == IDX_B ? ofs + 1 : ofs;
	}

	public void setSlot(final boolean bIdxA, final int slotValue) {
		int ofs = indexFor(bIdxA);
		state[ofs] = slotValue;
	}

	public int getSlot(final boolean bIdxA) {
		int ofs = indexFor(bIdxA);
		return state[ofs];
	}

	public byte[] toBytes() {
		BinaryBuffer out = new BinaryBuffer(true);

		for (int i = 0; i < KEY_BYTES; i++) {
			// Writes each state value as one unsigned byte, giving exactly 8 bytes.
			out.writeUnsignedByte(state[i]);
		}
		return out.copyUsed();
	}

	public static int generateSeed() {
		SecureRandom rnd = new SecureRandom();
		return (rnd.nextInt() * MULTIPLIER) & MAX_BYTE;
	}
}
