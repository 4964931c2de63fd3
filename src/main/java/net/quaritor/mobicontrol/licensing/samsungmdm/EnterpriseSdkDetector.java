/*
 * Maps the version reported by the device's EnterpriseDeviceManager class, reached by reflection,
 * to a KnownMdm value. detectEnterpriseMdm drives the lookup and turns each reflection failure
 * into a fixed result. resolveMdmFromSdk builds a manager with the stored Context, reads its SDK
 * version and looks it up in a static table of version ranges. Nothing is cached, so each call
 * repeats the reflection.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import android.content.Context;
import android.util.Pair;

import com.google.android.collect.Lists;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.version.MdmVersions;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionRange;

/**
 * Detects enterprise MDM version via EnterpriseDeviceManager (Enterprise SDK) using the reflection API.
 */
public class EnterpriseSdkDetector {

    /**
     * Adjacent ranges share their bounds, so list order decides a version that sits on a bound;
     * the lookup stops at the first range that contains it.
     */
    private static final List<Pair<VersionRange, KnownMdm>> SDK_VERSION_MAPPINGS = Lists.newArrayList(
            Pair.create(VersionRange.of(Version.fromIntegers(2), Version.fromIntegers(2, 1)), KnownMdm.SAMSUNG_MDM2),
            Pair.create(VersionRange.of(Version.fromIntegers(2, 1), Version.fromIntegers(3)), KnownMdm.SAMSUNG_MDM21),
            Pair.create(VersionRange.of(Version.fromIntegers(3), Version.fromIntegers(4)), KnownMdm.SAMSUNG_MDM3),
            Pair.create(VersionRange.of(Version.fromIntegers(4), Version.fromIntegers(4, 0, 1)), KnownMdm.SAMSUNG_MDM4),
            Pair.create(VersionRange.of(Version.fromIntegers(4, 0, 1), Version.fromIntegers(5)), KnownMdm.SAMSUNG_MDM401)
    );

    private final Context context;

    public EnterpriseSdkDetector(final Context context) {
        this.context = context;
    }

    public KnownMdm detectEnterpriseMdm() {
        // Stays COMPATIBILITY only when the class cannot be loaded, since the
        // ClassNotFoundException handler leaves it unchanged.
        KnownMdm mdm = KnownMdm.COMPATIBILITY;
        try {
            final Class<?> enterpriseManagerClass = Class.forName("android.app.enterprise.EnterpriseDeviceManager");
            final Method getVersionMethod = enterpriseManagerClass.getMethod("getEnterpriseSdkVer");
            if (getVersionMethod != null) {
                // A missing Context constructor also throws NoSuchMethodException here, which
                // lands in the SAMSUNG_MDM1 handler.
                mdm = resolveMdmFromSdk(enterpriseManagerClass, getVersionMethod);
            }
        } catch (InvocationTargetException | InstantiationException e) {
            // Version could not be read, treat as MDM2
            mdm = KnownMdm.SAMSUNG_MDM2;
        } catch (NoSuchMethodException e) {
            // Mdm1 detected
            mdm = KnownMdm.SAMSUNG_MDM1;
        } catch (ClassNotFoundException e) {
            // ignore
        } catch (IllegalAccessException e) {
            // An access failure is handled the same as an unreadable version.
            mdm = KnownMdm.SAMSUNG_MDM2;
        }
        return mdm;
    }

    private KnownMdm resolveMdmFromSdk(final Class<?> enterpriseManagerClass, final Method getVersionMethod)
            throws InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        final Constructor<?> managerConstructor = enterpriseManagerClass.getConstructor(Context.class);
        final Object instance = managerConstructor.newInstance(context);
        final Object version = getVersionMethod.invoke(instance);
        final Version detectedVersion = MdmVersions.parse(version.toString(), "");

        // SAMSUNG_MDM1 is returned when no range contains the version, for example a version below
        // 2 or above 5.
        KnownMdm mdm = KnownMdm.SAMSUNG_MDM1;

        for (final Pair<VersionRange, KnownMdm> mapping : SDK_VERSION_MAPPINGS) {
            final VersionRange versionRange = mapping.first;
            if (versionRange.contains(detectedVersion)) {
                mdm = mapping.second;
                break;
            }
        }

        return mdm;
    }
}
