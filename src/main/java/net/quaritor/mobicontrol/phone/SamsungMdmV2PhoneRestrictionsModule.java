/*
 * Guice module that wires phone limits and call restrictions for the listed Samsung MDM feature
 * levels under the id "telephony-limits". It maps the "PhoneLimits" and "CallRestriction" apply
 * commands and the "reset_phone_limits" script command to their handlers. It also binds each
 * Policy implementation under its own qualifier annotation.
 */
package net.quaritor.mobicontrol.phone;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Phone restriction policy for Samsung MDM V2+ devices.
 */
@Features(features =
        {KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3, KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
@Id("telephony-limits")
@SuppressWarnings("unused")
public class SamsungMdmV2PhoneRestrictionsModule extends BinderModule {
    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("PhoneLimits").to(ApplyPhoneLimitHandler.class);
        getApplyCommandBinder().addBinding("CallRestriction").to(ApplyCallRestrictionHandler.class);
        // This literal duplicates ResetPhoneLimits.NAME; both must change together for the script
        // command to keep resolving.
        getScriptCommandBinder().addBinding("reset_phone_limits").to(ResetPhoneLimits.class);
        bind(PhoneLimitsManager.class);
        bind(Policy.class).annotatedWith(PhoneLimits.class).to(PhoneLimitsProcessor.class);
        bind(PhoneLimitsStorage.class);
        bind(CallRestrictionManager.class);
        bind(Policy.class).annotatedWith(CallRestriction.class).to(CallRestrictionProcessor.class);
        bind(CallRestrictionStorage.class);
    }
}
