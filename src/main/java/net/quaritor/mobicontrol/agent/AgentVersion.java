package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public class AgentVersion {
    private static final short MAJOR_SHIFT = 24;
    private static final short MINOR_SHIFT = 16;
    private static final int MINOR_MASK = 0xff;
    private static final int BUILD_MASK = 0xffff;

    private final Optional<String> suffix;

    private final int buildNumber;
    private final int majorVersion;
    private final int minorVersion;

    /**
     * @param buildNumber  The build number used to generate the version.
     * @param majorVersion The major version number.
     * @param minorVersion The minor version number.
     * @param suffix       The optional version suffix.
     */
    public AgentVersion(final int buildNumber, final int majorVersion, final int minorVersion, @NotNull final Optional<String> suffix) {
        this.buildNumber = buildNumber;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.suffix = suffix;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Formats string in the format of "Major.minor.buildNumber":
     *
     * @return String version
     */
    public String formatVersion() {
        // The minor number is zero-padded to two digits, so 11, 0, 12755 gives "11.00.12755".
        return String.format("%d.%02d.%d", majorVersion, minorVersion, buildNumber);
    }

    /**
     * Represents version as integer
     * @return int_encoded version value
     */
    public int toEncodedInt() {
        // Major sits in bits 24 and up, minor in 16-23 and build in 0-15. A build above 65535 or a
        // minor above 255 is truncated, and major is not masked. Example: 11.0.12755 gives (11 <<
        // 24) + 12755 = 184562131.
        return majorVersion << MAJOR_SHIFT | ((minorVersion & MINOR_MASK) << MINOR_SHIFT) | (buildNumber & BUILD_MASK);
    }

    public String toDisplayString() {
        // With no suffix the result ends in a space: "11.00.12755 ".
        return String.format("%s %s", formatVersion(), suffix.or(""));
    }

    @Override
    public String toString() {
        // The suffix is left out.
        final StringBuilder sb = new StringBuilder("AgentVersion{");
        sb.append("buildNumber=").append(buildNumber);
        sb.append(", majorVersion=").append(majorVersion);
        sb.append(", minorVersion=").append(minorVersion);
        sb.append('}');
        return sb.toString();
    }
}
