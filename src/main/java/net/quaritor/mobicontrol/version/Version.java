/*
 * Holds a four-part version number that is ordered field by field, with equals and hashCode built
 * on the same fields. The factories take up to four integers and fill missing positions with zero.
 * Range checks treat the lower bound as inclusive and the upper as exclusive.
 */
package net.quaritor.mobicontrol.version;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Version implements Comparable {
	private static final int MAJOR_INDEX = 0;
	private static final int MINOR_INDEX = 1;
	private static final int MAINTENANCE_INDEX = 2;
	private static final int BUILD_INDEX = 3;

	private final int major;
	private final int minor;
	private final int maintenance;
	private final int build;

	@Override
	public int compareTo(Object o) {
		// Casts without checking, so comparing with a non-Version throws ClassCastException.
		return compare(((Version) o));
	}

	Version(int major, int minor, int maintenance, int build) {
		this.major = major;
		this.minor = minor;
		this.maintenance = maintenance;
		this.build = build;
	}

	public static Version fromList(List<Integer> versionElements) {
		int major = valueAt(versionElements, MAJOR_INDEX);
		int minor = valueAt(versionElements, MINOR_INDEX);
		int maintenance = valueAt(versionElements, MAINTENANCE_INDEX);
		int build = valueAt(versionElements, BUILD_INDEX);
		return new Version(major, minor, maintenance, build);
	}

	public static Version fromIntegers(Integer... values) {
		return fromList(Arrays.asList(values));
	}

	public boolean isInRange(@NotNull Version minVersion, @NotNull Version maxVersion) {
		return (((compare(minVersion) == 0) || (compare(minVersion) == 1)) && (compare(maxVersion) == -1));
	}

	public boolean isOlderThan(@NotNull Version version) {
		return compare(version) == -1;
	}

	public int compare(Version v) {
		int result;
		if (this.major > v.major) {
			result = 1;
		} else if (this.major < v.major) {
			result = -1;
		} else if (this.minor > v.minor) {
			result = 1;
		} else if (this.minor < v.minor) {
			result = -1;
		} else if (this.maintenance > v.maintenance) {
			result = 1;
		} else if (this.maintenance < v.maintenance) {
			result = -1;
		} else if (this.build > v.build) {
			result = 1;
		} else if (this.build < v.build) {
			result = -1;
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * Omits build, so versions that differ only in build print the same.
	 */
	public String toShortString() {
		return major + "." + minor + "." + maintenance;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Version{");
		sb.append("major=").append(major);
		sb.append(", minor=").append(minor);
		sb.append(", maintenance=").append(maintenance);
		sb.append(", build=").append(build);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (this == o) {
			result = true;
		} else if (o != null && getClass() == o.getClass()) {
			result = (compare(((Version) o)) == 0);
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public int hashCode() {
		int result = major;
		result = 31 * result + minor;
		result = 31 * result + maintenance;
		result = 31 * result + build;
		return result;
	}

	private static int valueAt(@NotNull List<Integer> versionElements, int index) {
		return versionElements.size() > index ? versionElements.get(index) : 0;
	}
}
