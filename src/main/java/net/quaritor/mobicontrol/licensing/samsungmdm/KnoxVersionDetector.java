/*
 * Reports which Knox MDM level the device offers by loading the Knox manager classes and calling
 * the manager's getVersion through reflection. detectKnoxMdms checks that both classes exist.
 * detectKnoxVersion then fetches the manager from the Context system services, parses its version
 * and looks it up in a range table. Any exception along the way, or a version outside the table,
 * yields an empty set.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.collect.Lists;
import com.google.common.base.Optional;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.version.MdmVersions;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionRange;

/**
 * Detects if Knox is present and the version
 */
public class KnoxVersionDetector {

    private static final Version MIN_KNOX_VERSION = Version.fromIntegers(1, 0, 2);

    /**
     * One range, starting at MIN_KNOX_VERSION and bounded by 2, maps to SAMSUNG_KNOX1, so a
     * version such as 1.5 resolves to SAMSUNG_KNOX1 while 1.0.1 or 3 resolves to none.
     */
    private static final List<Pair<VersionRange, KnownMdm>> KNOX_VERSION_MAPPINGS = Lists.newArrayList(
            Pair.create(VersionRange.of(MIN_KNOX_VERSION, Version.fromIntegers(2)), KnownMdm.SAMSUNG_KNOX1)
    );

    private final Context context;

    public KnoxVersionDetector(final Context context) {
        this.context = context;
    }

    /**
     * Detect which KNOX enterprise MDMs are present.
     *
     * @return Set of KNOX enterprise MDMs or an empty set if KNOX is not installed.
     */
    public Set<KnownMdm> detectKnoxMdms() {
        try {
            // Both Knox API classes must be present
            Class.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
            Class.forName("com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager");

            Log.i("soti", "Some version of Knox api is present");
            final Optional<KnownMdm> detectedMdm = detectKnoxVersion();

            if (detectedMdm.isPresent()) {
                Log.i("soti", "Using Knox version " + detectedMdm.get());
                return EnumSet.of(detectedMdm.get());
            }

        } catch (final Exception ex) {
            Log.e("soti", "knox api is NOT present " + ex);
        }
        // Reached both on failure and when the version fits no range.
        return Collections.emptySet();
    }

    private Optional<KnownMdm> detectKnoxVersion() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException {
        final Class<?> enterpriseManagerClass = Class.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
        // The system service object serves as the receiver for the reflected getVersion call.
        final Object manager = context.getSystemService("knox_enterprise_policy");
        final Method getVersionMethod = enterpriseManagerClass.getMethod("getVersion");
        final Object version = getVersionMethod.invoke(manager);

        final Version detectedVersion = MdmVersions.parse(version.toString(), "");
        Log.i("soti", "Detected Knox Version: " + detectedVersion + ", minimal supported: " + MIN_KNOX_VERSION);

        Optional<KnownMdm> knownMdm = Optional.absent();

        for (final Pair<VersionRange, KnownMdm> mapping : KNOX_VERSION_MAPPINGS) {

            final VersionRange versionRange = mapping.first;
            if (versionRange.contains(detectedVersion)) {
                knownMdm = Optional.of(mapping.second);
                break;
            }
        }
        return knownMdm;
    }
}
