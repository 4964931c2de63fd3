/*
 * Holds a pair of bounds that accepts a version when min <= version < max, by delegating to
 * Version.isInRange.
 */
package net.quaritor.mobicontrol.version;

public final class VersionRange {
	private final Version min;
	private final Version max;

	private VersionRange(Version min, Version max) {
		this.min = min;
		this.max = max;
	}

	public static VersionRange of(Version min, Version max) {
		return new VersionRange(min, max);
	}

	public boolean contains(Version version) {
		return version.isInRange(min, max);
	}

}
