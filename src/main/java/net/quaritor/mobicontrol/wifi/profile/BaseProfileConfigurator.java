package net.quaritor.mobicontrol.wifi.profile;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.wifi.WifiConfigurations;
import net.quaritor.mobicontrol.wifi.WifiSettings;

/**
 * Base profile configurator. It holds common configuration steps.
 *
 * @param <T> class of profile to be configured
 */
public abstract class BaseProfileConfigurator<T> implements ProfileConfigurator<T> {

    /**
     * The order is fixed: validate, create, common fields, security-specific step, then
     * post-config. Subclasses rely on the common fields already being set when their security step
     * runs.
     */
    @Override
    public T configure(final WifiSettings settings) {
        Preconditions2.checkArgument(WifiConfigurations.isSettingsValid(settings), "WifiSettings param is not valid");

        final T profile = createProfile();
        // A subclass that returns null from createProfile fails here, before any step is applied.
        Preconditions2.checkNotNull(profile, "Profile parameter can't be null.");

        applyCommon(settings, profile);

        // Security modes other than WEP, WPA, EAP and NONE are rejected rather than silently left
        // unconfigured.
        switch (settings.getSecurityType()) {
            case WEP:
                configureWep(settings, profile);
                break;
            case WPA:
                configureWpa(settings, profile);
                break;
            case EAP:
                configureEap(settings, profile);
                break;
            case NONE:
                configureNone(settings, profile);
                break;
            default:
                throw new IllegalStateException("Unexpected WifiSecurity mode: " + settings.getSecurityType());
        }

        applyPostConfig(settings, profile);

        return profile;
    }

    /**
     * Step called after main step {see BaseProfileConfigurator#configure}.
     *
     * @param settings {@link WifiSettings} to be used for {@link T}
     * @param profile {@link T} which needs to postprocess
     */
    protected void applyPostConfig(final WifiSettings settings, final T profile) {

    }

    /**
     * Step called before main step {see BaseProfileConfigurator#configure}
     *
     * @param settings {@link WifiSettings} to be used for {@link T}
     * @param profile {@link T} which needs to preprocess
     */
    protected void applyCommon(final WifiSettings settings, final T profile) {

    }

    /**
     * Configure EAP
     *
     * @param settings original wifi settings
     * @param profile  profile to be configured
     */
    protected abstract void configureEap(final WifiSettings settings, final T profile);

    /**
     * Creates empty configuration of {@link T}
     *
     * @return empty configuration of {@link T}
     */
    protected abstract T createProfile();

    /**
     * Configure WEP
     *
     * @param settings original wifi settings
     * @param profile  profile to be configured
     */
    protected abstract void configureWep(final WifiSettings settings, final T profile);

    /**
     * Configure WPA
     *
     * @param settings original wifi settings
     * @param profile profile to be configured
     */
    protected abstract void configureWpa(final WifiSettings settings, final T profile);

    /**
     * Configure NONE
     *
     * @param settings original wifi settings
     * @param profile  profile to be configured
     */
    protected abstract void configureNone(final WifiSettings settings, final T profile);
}
