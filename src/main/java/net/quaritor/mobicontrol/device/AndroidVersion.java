package net.quaritor.mobicontrol.device;

import android.os.Build;

import java.util.SortedMap;
import java.util.TreeMap;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

/**
 * <p>List of the Android platform versions with their associated MDM.</p>
 */
public enum AndroidVersion {
    BASE(Build.VERSION_CODES.BASE, KnownMdm.GENERIC),
    BASE_1_1(Build.VERSION_CODES.BASE_1_1, KnownMdm.GENERIC),
    CUPCAKE(Build.VERSION_CODES.CUPCAKE, KnownMdm.GENERIC),
    DONUT(Build.VERSION_CODES.DONUT, KnownMdm.GENERIC),
    ECLAIR(Build.VERSION_CODES.ECLAIR, KnownMdm.GENERIC),
    ECLAIR_0_1(Build.VERSION_CODES.ECLAIR_0_1, KnownMdm.GENERIC),
    ECLAIR_MR1(Build.VERSION_CODES.ECLAIR_MR1, KnownMdm.GENERIC),
    FROYO(Build.VERSION_CODES.FROYO, KnownMdm.ENTERPRISE_22),
    GINGERBREAD(Build.VERSION_CODES.GINGERBREAD, KnownMdm.ENTERPRISE_23),
    GINGERBREAD_MR1(Build.VERSION_CODES.GINGERBREAD_MR1, KnownMdm.ENTERPRISE_23),
    HONEYCOMB(Build.VERSION_CODES.HONEYCOMB, KnownMdm.ENTERPRISE_30),
    HONEYCOMB_MR1(Build.VERSION_CODES.HONEYCOMB_MR1, KnownMdm.ENTERPRISE_30),
    HONEYCOMB_MR2(Build.VERSION_CODES.HONEYCOMB_MR2, KnownMdm.ENTERPRISE_30),
    ICE_CREAM_SANDWICH(Build.VERSION_CODES.ICE_CREAM_SANDWICH, KnownMdm.ENTERPRISE_40),
    ICE_CREAM_SANDWICH_MR1(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1, KnownMdm.ENTERPRISE_40),
    JELLY_BEAN(Build.VERSION_CODES.JELLY_BEAN, KnownMdm.ENTERPRISE_41),
    JELLY_BEAN_MR1(Build.VERSION_CODES.JELLY_BEAN_MR1, KnownMdm.ENTERPRISE_41);

    /**
     * Maps SDK_INT to an entry. Because the map is sorted, lastKey() is the highest mapped SDK
     * level.
     */
    private static final SortedMap<Integer, AndroidVersion> PLATFORM_MAP;

    static {
        PLATFORM_MAP = new TreeMap<>();
        final AndroidVersion[] versions = values();
        for (final AndroidVersion version : versions) {
            // Every constant must have a distinct SDK level; a repeated level would overwrite the
            // earlier entry.
            PLATFORM_MAP.put(version.getVersion(), version);
        }
    }

    private final int version;
    private final KnownMdm mdmAssociation;

    /**
     * <p>Internal constructor for each platform version we support.</p>
     * 
     * @param version the platform version
     * @param mdmAssociation the mobile device management (MDM) associated with the platform version
     */
    AndroidVersion(final int version, final KnownMdm mdmAssociation) {
        this.version = version;
        this.mdmAssociation = mdmAssociation;
    }

    /**
     * @param sdkVersion the platform version is determined using the Android Build SDK_INT
     * @return the AndroidVersion enum value for the provided platform
     */
    public static AndroidVersion fromSdkVersion(final int sdkVersion) {
      // Any SDK level without an entry, whether lower or higher, falls back to the highest mapped
      // entry. For example, SDK 30 yields JELLY_BEAN_MR1.
      AndroidVersion result = PLATFORM_MAP.get(sdkVersion);
      if (result == null) {
        // if no specific version is mapped, then use default version
        // default version is the highest mapped version
        result = PLATFORM_MAP.get(PLATFORM_MAP.lastKey());
      }
      return result;
    }

    /**
     * @return the numeric version number associated with this enum
     */
    public int getVersion() {
      return version;
    }

    /**
     * @return the MDM associated with this enum
     */
    public KnownMdm getMdmAssociation() {
      return mdmAssociation;
    }
}
