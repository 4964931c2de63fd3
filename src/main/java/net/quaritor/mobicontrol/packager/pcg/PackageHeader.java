/*
 * Parses a package's key/value header string into typed fields and checks whether the package fits
 * this device. The constructor reads each key once, replacing absent numeric, boolean and message
 * values with defaults. The supported checks then compare the stored platform, processor and OS
 * range against the known enums and the platform version given at construction.
 * ArchiveReader.validate runs the platform, processor and version checks in that order, and
 * getNumberOfChunks sets how many chunks its parser reads.
 */
package net.quaritor.mobicontrol.packager.pcg;

import com.google.common.base.Optional;

import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Parses the package header.
 *
 *
 */
public class PackageHeader {

    @Legacy
    public static final String KEY_NUM_PACKS = "numpacks";
    @Legacy
    public static final String KEY_PLATFORM = "platform";
    @Legacy
    public static final String KEY_PROCESSOR = "processor";
    @Legacy
    public static final String KEY_OS_VERSION = "osver";
    @Legacy
    public static final String KEY_WRAPPER_VERSION = "wrapver";
    @Legacy
    public static final String KEY_PROMPT_MESSAGE = "promptmsg";
    @Legacy
    public static final String KEY_PROMPT = "prompt";
    @Legacy
    public static final String KEY_EXTRA_SIZE = "extrasize";
    private static final String KEY_VERSION_STRING = "verstr";
    /**
     * Holds every Platform constant, so a platform counts as supported exactly when
     * Platform.forName recognises the name; PROCESSORS does the same for Architecture.
     */
    private static final Set<net.quaritor.mobicontrol.packager.pcg.Platform> PLATFORMS = EnumSet.allOf(Platform.class);
    private static final Set<net.quaritor.mobicontrol.packager.pcg.Architecture> PROCESSORS = EnumSet.allOf(Architecture.class);
    private static final Pattern DOT_PATTERN = Pattern.compile("\\.");
    private static final Pattern DASH_PATTERN = Pattern.compile("\\-");

    /**
     * Dotted version compared against the osver range, as passed by the caller; ArchiveReader
     * passes the device OS version, for example "7.1.2".
     */
    private final String platformVersion;
    private final String platform;
    private final String processor;
    private final String osVersion;
    private final String versionString;
    private final Integer numberOfChunks;
    private final Long extraSize;
    private final boolean promptEnabled;
    private final String promptMessage;
    private final String version;

    /**
     * Creates a new PackageHeader instance.
     *
     * @param headerString    the header string
     * @param platformVersion the platform version
     */
    public PackageHeader(final String headerString, final String platformVersion) {
        this.platformVersion = platformVersion;

        final KeyValueStore properties = new KeyValueStore(headerString, '"');
        platform = properties.getString(KEY_PLATFORM);
        processor = properties.getString(KEY_PROCESSOR);
        osVersion = properties.getString(KEY_OS_VERSION);
        versionString = properties.getString(KEY_VERSION_STRING);
        // A missing numpacks gives 0 chunks and a missing extrasize gives 0, so neither value is
        // null once built here.
        numberOfChunks = getIntProperty(properties, KEY_NUM_PACKS);
        extraSize = getLongProperty(properties, KEY_EXTRA_SIZE);
        promptEnabled = getBooleanProperty(properties, KEY_PROMPT);
        final String str = getStringProperty(properties, KEY_PROMPT_MESSAGE);
        promptMessage = (str == null) ? "" : str;
        final String s = getStringProperty(properties, KEY_WRAPPER_VERSION);
        // A wrapver value gets ".0" appended, so "2" becomes "2.0"; without the key the version is
        // "1.0".
        version = (s == null) ? "1.0" : (s + ".0");
    }

    /**
     * Returns whether the platform is supported
     *
     * @return platform is supported
     */
    public boolean isPlatformSupported() {
        Optional<net.quaritor.mobicontrol.packager.pcg.Platform> platform = Platform.forName(this.platform);

        return platform.isPresent() && PLATFORMS.contains(platform.get());
    }

    /**
     * Returns whether the processor is supported
     *
     * @return the processor is supported
     */
    public boolean isProcessorSupported() {
        Optional<Architecture> arch = Architecture.forName(processor);

        return arch.isPresent() && PROCESSORS.contains(arch.get());
    }

    /**
     * Returns whether the version is supported
     *
     * @return the version is supported
     */
    public boolean isVersionSupported() {
        boolean result = false;

        // osver must be a dash-separated range such as "4.1-8.0"; a null value or one with a
        // single part, such as "4.1-", is unsupported.
        String[] parts = (osVersion == null) ? new String[0] : DASH_PATTERN.split(osVersion);
        if (parts.length < 2) {
            return false;
        }

        int fromMajor = parseVersionPart(parts[0], 0);
        int fromMinor = parseVersionPart(parts[0], 1);

        int toMajor = parseVersionPart(parts[1], 0);
        int toMinor = parseVersionPart(parts[1], 1);

        // Missing or non-numeric parts count as 0, so a version of "7" compares as 7.0.
        int major = parseVersionPart(platformVersion, 0);
        int minor = parseVersionPart(platformVersion, 1);

        // result collects each way the device can fall outside the range: below the lower bound,
        // above the upper major, or on the upper major with a higher minor. For "4.1-8.0", device
        // 7.1 hits none of them and is supported, while device 8.1 has major 8 equal to toMajor
        // and minor 1 > 0, so it is rejected. Only majors and minors are compared, so the 2 in
        // 7.1.2 is ignored.
        result |= major < fromMajor || ((major == fromMajor) && (minor < fromMinor));
        result |= major > toMajor;
        result |= (major == toMajor) && (minor > toMinor);

        return !result;
    }

    /**
     * Returns the number of chunks.
     *
     * @return number of chunks
     */
    public int getNumberOfChunks() {
        return numberOfChunks;
    }

    /**
     * Returns the part of the version.
     *
     * @param version     the string version
     * @param part the number of the part
     * @return the part of the version
     */
    public static int parseVersionPart(final String version, final int part) {
        // Splits on dots and parses the requested part; an out-of-range index or a non-numeric
        // part yields 0, so ("7.1.2", 1) gives 1 and ("7b", 0) gives 0.
        int result = 0;
        final String[] parts = DOT_PATTERN.split(version);
        if ((part >= 0) && (part < parts.length)) {
            try {
                result = Integer.parseInt(parts[part]);
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }


    public String getPlatform() {
        return platform;
    }

    public String getProcessor() {
        return processor;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getVersionString() {
        return versionString;
    }

    public Long getExtraSize() {
        return extraSize;
    }

    public boolean isPromptEnabled() {
        return promptEnabled;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public String getVersion() {
        return version;
    }

    private static String getStringProperty(final KeyValueStore properties, final String key) {
        return properties.getString(key);
    }

    /**
     * A missing key becomes 0 rather than null, because the int return type unboxes the value.
     */
    private static int getIntProperty(final KeyValueStore properties, final String key) {
        Integer result = properties.getInteger(key);

        return result == null ? 0 : result;
    }

    private static long getLongProperty(final KeyValueStore properties, final String key) {
        Long result = properties.getLong(key);
        return result == null ? 0 : result;
    }

    private static boolean getBooleanProperty(final KeyValueStore properties, final String key) {
        // A missing prompt key reads as false.
        return properties.getBooleanOrDefault(key, false);
    }

    @Override
    public String toString() {
        return "PackageHeader{" + "platform='" + platform + '\'' + ", processor='" + processor + '\'' + ", osVersion='" + osVersion + '\'' + ", version='" + version +
                '\'' + ", platformVersion='" + platformVersion + '\'' + ", numberOfChunks=" + numberOfChunks + '}';
    }

}
