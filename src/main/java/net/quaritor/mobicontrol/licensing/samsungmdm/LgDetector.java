/*
 * Picks an LG MDM type from a version string read by reflection. A class named by EMPTY_STRING is
 * loaded, its getInstance method supplies an instance, and getMDMVersion is invoked on that
 * instance. detectMdmType repeats this lookup on every call, so getMdmTypes and
 * getSupportedMdmTypes each redo the reflection.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.version.MdmVersions;
import net.quaritor.mobicontrol.version.Version;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor detector implementation for LG.
 */
public class LgDetector extends VendorDetectorBase {

    private static final String EMPTY_STRING = "";

    public LgDetector() {
        super(Vendor.LG);
    }

    @Override
    public boolean isSupported(final boolean isEnabled) {
        return isEnabledAndClassPresent(isEnabled, EMPTY_STRING);
    }

    @NotNull
    @Override
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        return EnumSet.of(detectMdmType());
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        return detectMdmType().listSupportedMdms();
    }

    private KnownMdm detectMdmType() {
        final Version version = MdmVersions.parse(readMdmVersion(), "");
        // The parsed version is tested in order. A version in the 1-to-2 range gives LG_MDM1, one
        // in the 2-to-3 range gives LG_MDM2, any other version older than 3 also gives LG_MDM2,
        // and everything else gives GENERIC.
        return version.isInRange(Version.fromIntegers(Integer.valueOf(1)), Version.fromIntegers(Integer.valueOf(2))) ? KnownMdm.LG_MDM1
                : version.isInRange(Version.fromIntegers(Integer.valueOf(2)), Version.fromIntegers(Integer.valueOf(3))) ? KnownMdm.LG_MDM2
                : version.isOlderThan(Version.fromIntegers(Integer.valueOf(3))) ? KnownMdm.LG_MDM2
                : KnownMdm.GENERIC;
    }

    @NotNull
    private String readMdmVersion() {
        try {
            final Class<?> mdmClass = Class.forName(EMPTY_STRING);
            // getDeclaredMethod finds getInstance even when it is not public, and
            // setAccessible(true) allows calling it. Invoking with a null receiver works only for
            // a static method.
            final Method getInstanceMethod = mdmClass.getDeclaredMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            final Object mdmInstance = getInstanceMethod.invoke(null);
            // Unlike the lookup above, getMethod requires getMDMVersion to be public, though it
            // may be inherited.
            final Method getMdmVersionMethod = mdmClass.getMethod("getMDMVersion");
            // The cast relies on getMDMVersion returning a String.
            return (String) getMdmVersionMethod.invoke(mdmInstance);
        } catch (ClassNotFoundException e) {
            Log.e("soti", "Exception: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.e("soti", "Exception: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e("soti", "Exception: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("soti", "Exception: " + e.getMessage());
        }

        // Each caught reflective failure is logged and ends here, so callers get EMPTY_STRING
        // rather than an exception.
        return EMPTY_STRING;
    }
}
