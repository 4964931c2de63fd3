package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.snapshot2.PasscodeComplianceItem;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.auth.command.ResetPasswordCommand;
import net.quaritor.mobicontrol.auth.command.SetAuthCommand;
import net.quaritor.mobicontrol.auth.command.UnlockCommand;
import net.quaritor.mobicontrol.auth.receiver.PasswordOrPolicyChangedListener;
import net.quaritor.mobicontrol.policy.DefaultPolicyScheduler;
import net.quaritor.mobicontrol.policy.PolicyCheckReceiversLifecycleListener;
import net.quaritor.mobicontrol.policy.PolicyScheduler;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Password policy of a plain Android device through DevicePolicyManager: the "Auth" settings are
 * applied on {@code apply auth}, {@code __setauth}; {@code unlock} and {@code resetpassword} clear
 * the password; expired and expiring passwords are prompted for again by the policy alarms.
 */
@Id("password-policy")
public class PasswordPolicyModule extends BinderModule {

    @Override
    protected void configure() {
        // Hooks overridden by the vendor modules. They run first, before the bindings every
        // variant shares.
        bindPasswordPolicyManager();
        bindPasswordPolicyStorage();
        bind(PasswordExpirationManager.class).to(Plus30PasswordExpirationManager.class).in(Singleton.class);
        bind(PassCodeManager.class).to(GenericPassCodeManager.class).in(Singleton.class);
        bind(PasswordQualityManager.class).in(Singleton.class);
        // Every DefaultPasswordQuality value is added to the set qualified by @PasswordQualities.
        final Multibinder<PasswordQuality> qualities = Multibinder.newSetBinder(binder(), PasswordQuality.class, PasswordQualities.class);
        for (DefaultPasswordQuality quality : DefaultPasswordQuality.values()) {
            qualities.addBinding().toInstance(quality);
        }

        // Eager singletons are created when the injector starts, so their listeners are registered
        // before any command runs.
        bind(PasswordPolicyProcessor.class).asEagerSingleton();
        // A linked binding, so @Auth Policy resolves to the same eager PasswordPolicyProcessor
        // instance.
        bind(Policy.class).annotatedWith(Auth.class).to(PasswordPolicyProcessor.class);
        bind(PasswordPolicyNotificationManager.class).asEagerSingleton();
        bind(PasswordPolicySetupEventListener.class).asEagerSingleton();
        bind(PasswordOrPolicyChangedListener.class).asEagerSingleton();

        // Named "DefaultScheduler" so injection points can choose this scheduler by name.
        bind(PolicyScheduler.class).annotatedWith(Names.named("DefaultScheduler")).to(DefaultPolicyScheduler.class).in(Singleton.class);
        // Both checkers join the shared policy checker set driven by the policy alarms.
        getPolicyCheckerBinder().addBinding().to(ExpiredPasswordPolicyChecker.class).in(Singleton.class);
        getPolicyCheckerBinder().addBinding().to(ExpiringPasswordPolicyChecker.class).in(Singleton.class);
        bind(PolicyCheckReceiversLifecycleListener.class).asEagerSingleton();

        // Unscoped, so each lookup of the apply handler builds a new instance.
        getApplyCommandBinder().addBinding(ApplyAuthSettingsHandler.NAME).to(ApplyAuthSettingsHandler.class);
        getScriptCommandBinder().addBinding(SetAuthCommand.NAME).to(SetAuthCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(UnlockCommand.NAME).to(UnlockCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ResetPasswordCommand.NAME).to(ResetPasswordCommand.class).in(Singleton.class);
        // Snapshot items are unscoped too and are created on each lookup.
        getSnapshotItemBinder().addBinding(PassCodePresentStatus.NAME).to(PassCodePresentStatus.class);
        getSnapshotItemBinder().addBinding(PasscodeComplianceItem.KEY).to(PasscodeComplianceItem.class);
    }

    protected void bindPasswordPolicyManager() {
        bind(PasswordPolicyManager.class).to(Generic30PasswordPolicyManager.class).in(Singleton.class);
    }

    protected void bindPasswordPolicyStorage() {
        bind(PasswordPolicyStorage.class).to(GenericPasswordPolicyStorage.class).in(Singleton.class);
    }
}
