/*
 * Persists and restores the API configuration and the RC type in one private SharedPreferences
 * file, storing enums by their name() strings. Loading needs both the active-MDM list and the
 * vendor to be present, otherwise it reports absent. A missing platform, signature or model falls
 * back to a default or to absent. Each save builds one editor and commits all its keys together.
 */
package net.quaritor.mobicontrol.mdmconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;

import java.util.Set;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.bf.collect.Joiner;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

public class ApiConfigStorage {
    @Legacy
    static final String PREFERENCES_NAME = "app";

    @Legacy
    static final String KEY_ACTIVE_MDMS = "activeMdms";
    @Legacy
    static final String KEY_VENDOR = "vendor";
    @Legacy
    static final String KEY_SIGNATURE = "signature";
    @Legacy
    static final String KEY_PLATFORM = "platform";

    /**
     * Unlike the keys above it, this key is written only when the configuration has a model, see
     * saveApiConfiguration.
     */
    static final String KEY_MODEL = "model";

    private final Context context;

    public ApiConfigStorage(final Context context) {
        this.context = context;
    }

    @NotNull
    public Optional<ApiConfiguration> loadApiConfiguration() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        final String activeMdmsRaw = prefs.getString(KEY_ACTIVE_MDMS, null);
        final String vendorRaw = prefs.getString(KEY_VENDOR, null);
        // Falls back to 8 when no platform has been stored; the signature flag falls back to
        // false.
        final int platform = prefs.getInt(KEY_PLATFORM, 8);
        final boolean signature = prefs.getBoolean(KEY_SIGNATURE, false);
        final String modelRaw = prefs.getString(KEY_MODEL, null);

        final Optional<ApiConfiguration> apiConfiguration;

        // Only these two strings decide whether a saved configuration exists; a missing model or
        // platform alone does not make the result absent.
        if (activeMdmsRaw == null || vendorRaw == null) {
            apiConfiguration = Optional.absent();
        } else {
            final Optional<Vendor> vendor = Vendor.forName(vendorRaw);
            // A null or unrecognised model string yields an absent model, because
            // SamsungModel.forName matches by equalsIgnoreCase, which is false for null.
            final Optional<SamsungModel> model = SamsungModel.forName(modelRaw);
            // Names are split on ";", matching the joiner in saveApiConfiguration, and names that
            // forNames cannot parse are dropped. For example, "GENERIC;BOGUS" gives {GENERIC}.
            final Set<KnownMdm> activeMdms = KnownMdm.forNames(activeMdmsRaw.split(";"));
            // The restored compatible set is the same Set instance as the active set, not a
            // separate copy.
            final Set<KnownMdm> compatibleMdms = activeMdms;
            final int resourceIdEmptyMessage = StringResourceIds.empty;
            // An unknown vendor name falls back to Vendor.GENERIC instead of making the whole
            // result absent.
            apiConfiguration = Optional.of(new ApiConfiguration(
                    vendor.or(Vendor.GENERIC),
                    platform,
                    signature,
                    model,
                    activeMdms,
                    compatibleMdms,
                    resourceIdEmptyMessage
            ));
        }

        return apiConfiguration;
    }

    public void saveApiConfiguration(@NotNull final ApiConfiguration configuration) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // The joined string uses enum names, not display names, so forNames can parse it back on
        // load.
        final String activeMdmNames = Joiner.on(";").join(configuration.getActiveMdmNames());
        editor.putString(KEY_ACTIVE_MDMS, activeMdmNames);
        editor.putString(KEY_VENDOR, configuration.getVendor().name());
        editor.putInt(KEY_PLATFORM, configuration.getPlatformVersion());
        editor.putBoolean(KEY_SIGNATURE, configuration.isSigned());
        // When the model is absent, nothing is written for it, so a model stored by an earlier
        // save stays in the preferences.
        if (configuration.getModel().isPresent()) {
            editor.putString(KEY_MODEL, configuration.getModel().get().name());
        }
        // commit() writes synchronously, so every key of this save is persisted together before
        // the method returns.
        editor.commit();
    }

    @NotNull
    public Optional<RcType> loadRcConfiguration() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Reads back the enum name that saveRcConfiguration writes under the same key and parses
        // it with RcType.forName.
        return RcType.forName(prefs.getString("", null));
    }

    public void saveRcConfiguration(@NotNull final RcType type) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("", type.name());
        editor.commit();
    }
}
