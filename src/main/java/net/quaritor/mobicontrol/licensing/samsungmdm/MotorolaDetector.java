/*
 * Identifies which Motorola MX level the device offers by probing one multi-user manager class for
 * methods added at successive levels. Each of the four probes returns its MX constant when its
 * method resolves and GENERIC otherwise. The results are ordered newest level first, the first
 * non-GENERIC one wins, and GENERIC is the result when none resolve. Support itself needs
 * isEnabled and a manufacturer of "Motorola Solutions" ignoring case. Every call to getMdmTypes or
 * getSupportedMdmTypes reruns all four probes.
 */
package net.quaritor.mobicontrol.licensing.samsungmdm;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

import org.jetbrains.annotations.NotNull;

/**
 * Vendor detector implementation for Motorola.
 */
public class MotorolaDetector extends VendorDetectorBase {

    public MotorolaDetector() {
        super(Vendor.MOTOROLA);
    }

    @Override
    public boolean isSupported(final boolean isEnabled) {
        return isManufacturerMatch(isEnabled);
    }

    @NotNull
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
    public Set<KnownMdm> getMdmTypes(final boolean isEnabled) {
        // All four probes run while the array is built, before findFirst inspects it. Example: if
        // only getActiveUser and getServerCredentials resolve, the array is GENERIC, GENERIC,
        // MOTOROLA_MX11, MOTOROLA_MX10, so the result is MOTOROLA_MX11.
        return EnumSet.of(FluentList.ofArray(new KnownMdm[]{isMx134Present(), isMx12Present(), isMx11Present(), isMx10Present()})
                .findFirst(detectedFilter())
                .or(KnownMdm.GENERIC));
    }

    @NotNull
    @Override
    public Set<KnownMdm> getSupportedMdmTypes(final boolean isEnabled) {
        // Same selection as in getMdmTypes, repeated rather than shared, so any change to the
        // probe order must be made in both places.
        final KnownMdm detected = FluentList.ofArray(new KnownMdm[]{isMx134Present(), isMx12Present(), isMx11Present(), isMx10Present()})
                .findFirst(detectedFilter())
                .or(KnownMdm.GENERIC);
        return detected.listSupportedMdms();
    }

    private static KnownMdm isMx10Present() {
        return isMethodPresent("com.motorolasolutions.emdk.multiuser.IMultiUserManager", "getActiveUser") ? KnownMdm.MOTOROLA_MX10 : KnownMdm.GENERIC;
    }

    private static KnownMdm isMx11Present() {
        return isMethodPresent("com.motorolasolutions.emdk.multiuser.IMultiUserManager", "getServerCredentials") ? KnownMdm.MOTOROLA_MX11 : KnownMdm.GENERIC;
    }

    private static KnownMdm isMx12Present() {
        return isMethodPresent("com.motorolasolutions.emdk.multiuser.IMultiUserManager", "enableDataSeparation") ? KnownMdm.MOTOROLA_MX12 : KnownMdm.GENERIC;
    }

    private static KnownMdm isMx134Present() {
        return isMethodPresent("com.motorolasolutions.emdk.multiuser.IMultiUserManager", "closeActiveUserApplications") ? KnownMdm.MOTOROLA_MX134 : KnownMdm.GENERIC;
    }

    /**
     * Looks up a public method with the given parameter types. The probes pass none, so only a
     * no-argument overload counts. Throwables other than the two caught ones, such as errors
     * raised while loading the class, reach the caller.
     */
    private static boolean isMethodPresent(final String className, final String methodName, Class... params) {
        boolean found = false;

        Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s", className, methodName));
        try {
            Class.forName(className).getMethod(methodName, params);
            Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - detected!", className, methodName));
            found = true;
        } catch (ClassNotFoundException e) {
            Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - failed! - no class found", className, methodName));
        } catch (NoSuchMethodException e) {
            Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - failed! - no method found", className, methodName));
        }
        return found;
    }

    /**
     * Keeps any constant other than GENERIC, which is what each probe returns on failure. test
     * delegates to isDetected.
     */
    private static Predicate2<KnownMdm> detectedFilter() {
        return new Predicate2<KnownMdm>() {
            @Override
            public Boolean test(final KnownMdm o) {
                return isDetected(o);
            }

            public Boolean transform(final KnownMdm o) {
                return isDetected(o);
            }

            public Boolean isDetected(final KnownMdm o) {
                return o != KnownMdm.GENERIC;
            }
        };
    }
}
