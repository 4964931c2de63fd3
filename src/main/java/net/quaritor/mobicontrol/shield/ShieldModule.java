package net.quaritor.mobicontrol.shield;

import android.os.Handler;

import com.google.inject.Singleton;
import com.obdator.engine.ScannerListener;

import net.quaritor.mobicontrol.annotation.Injected;
import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.antivirus.Antivirus;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusApplyCommandHandler;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseActivationManager;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseCommand;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseSnapshotItem;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusManager;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusNotificationManager;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusProcessor;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareQuarantineReceiver;
import net.quaritor.mobicontrol.shield.antivirus.MalwareRestoreReceiver;
import net.quaritor.mobicontrol.shield.definition.Definition;
import net.quaritor.mobicontrol.shield.definition.DefinitionApplyCommandHandler;
import net.quaritor.mobicontrol.shield.definition.DefinitionItem;
import net.quaritor.mobicontrol.shield.definition.DefinitionManager;
import net.quaritor.mobicontrol.shield.definition.DefinitionProcessor;
import net.quaritor.mobicontrol.shield.definition.DefinitionStorage;
import net.quaritor.mobicontrol.shield.definition.ForceDefinitionsUpdateCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineClearCommand;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineManager;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineSnapshotItem;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineStorage;
import net.quaritor.mobicontrol.shield.scan.Scan;
import net.quaritor.mobicontrol.shield.scan.ScanApplyCommandHandler;
import net.quaritor.mobicontrol.shield.scan.ScanCommand;
import net.quaritor.mobicontrol.shield.scan.ScanItem;
import net.quaritor.mobicontrol.shield.scan.ScanManager;
import net.quaritor.mobicontrol.shield.scan.ScanManagerListener;
import net.quaritor.mobicontrol.shield.scan.ScanProcessor;
import net.quaritor.mobicontrol.shield.scan.ScanStorage;
import net.quaritor.mobicontrol.shield.webfilter.SecureWebAdapter;
import net.quaritor.mobicontrol.shield.webfilter.SecureWebLicenseActivationManager;
import net.quaritor.mobicontrol.shield.webfilter.SecureWebManager;
import net.quaritor.mobicontrol.shield.webfilter.WebFilterLicenseCommand;
import net.quaritor.mobicontrol.shield.webfilter.WebFilterLicenseStorage;
import net.quaritor.mobicontrol.shield.webfilter.Webfilter;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterApplyCommandHandler;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterConfigStorage;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterLicenseSnapshotItem;
import net.quaritor.mobicontrol.shield.webfilter.WebfilterProcessor;

/**
 * Shield: antivirus (licence, shields, scans, definitions, quarantine) and web filter. Licence keys
 * come by script ({@code __antiviruslicense}, {@code __webfilterlicense}); configurations by
 * {@code apply AntivirusProtection|WebFilter|scan|definition [wipe]}; {@code malwarescan},
 * {@code updatedefinitions} and {@code _qclr} run a scan, a definitions update and the quarantine
 * clearing. The processors also follow service start-up and agent wipe once created.
 */
@Id("shield")
public class ShieldModule extends BinderModule {

    /**
     * Guice resolves bindings when the injector is built, so the order of the lines in this method
     * carries no meaning.
     */
    @Override
    protected void configure() {
        // licences
        bind(AntivirusLicenseStorage.class).in(Singleton.class);
        // Storages and activation managers are singletons, so license state is shared by every
        // class that injects them.
        bind(WebFilterLicenseStorage.class).in(Singleton.class);
        bind(AntivirusLicenseActivationManager.class).in(Singleton.class);
        bind(SecureWebLicenseActivationManager.class).in(Singleton.class);
        // Both activation managers share one type and are told apart by the @Antivirus and
        // @Webfilter qualifiers. Each links to a singleton bound above, so the qualified and the
        // concrete lookups return the same instance.
        bind(BaseLicenseActivationManager.class).annotatedWith(Antivirus.class).to(AntivirusLicenseActivationManager.class);
        bind(BaseLicenseActivationManager.class).annotatedWith(Webfilter.class).to(SecureWebLicenseActivationManager.class);

        // antivirus
        bind(AntivirusConfigStorage.class).in(Singleton.class);
        bind(AntivirusNotificationManager.class).in(Singleton.class);
        bind(AntivirusManager.class).in(Singleton.class);
        // The handler interfaces resolve to the malware handlers, one instance each.
        bind(ApplicationHandler.class).to(MalwareApplicationHandler.class).in(Singleton.class);
        bind(FileHandler.class).to(MalwareFileHandler.class).in(Singleton.class);
        // Eager singletons are built together with the injector, so they follow service start-up
        // and agent wipe before anything asks for them.
        bind(AntivirusProcessor.class).asEagerSingleton();
        // Also eager, so both receivers exist even when no other class injects them.
        bind(MalwareQuarantineReceiver.class).asEagerSingleton();
        bind(MalwareRestoreReceiver.class).asEagerSingleton();

        // scan: a fresh listener for every scan
        bind(ScanStorage.class).in(Singleton.class);
        bind(ScanManager.class).in(Singleton.class);
        // Unscoped: every injection builds a new ScanManagerListener. Adding a scope would make
        // scans share one listener.
        bind(ScannerListener.class).to(ScanManagerListener.class);
        bind(ScanProcessor.class).asEagerSingleton();
        // The Scan-qualified Policy links to the eager ScanProcessor, so policy users and the
        // processor are the same object.
        bind(Policy.class).annotatedWith(Scan.class).to(ScanProcessor.class);

        // definitions
        bind(DefinitionStorage.class).in(Singleton.class);
        bind(DefinitionManager.class).in(Singleton.class);
        bind(DefinitionProcessor.class).asEagerSingleton();
        // As with scans, the Definition-qualified Policy is the eager DefinitionProcessor itself.
        bind(Policy.class).annotatedWith(Definition.class).to(DefinitionProcessor.class);

        // quarantine
        bind(QuarantineStorage.class).in(Singleton.class);
        bind(QuarantineManager.class).in(Singleton.class);
        bind(QuarantineProcessor.class).asEagerSingleton();

        // web filter
        bind(Handler.class).annotatedWith(Injected.class).to(Handler.class);
        bind(WebfilterConfigStorage.class).in(Singleton.class);
        bind(SecureWebAdapter.class).in(Singleton.class);
        bind(SecureWebManager.class).in(Singleton.class);
        bind(WebfilterProcessor.class).asEagerSingleton();

        // Script commands are keyed by their NAME and scoped as singletons, so each must hold no
        // per-run state.
        getScriptCommandBinder().addBinding(AntivirusLicenseCommand.NAME).to(AntivirusLicenseCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(WebFilterLicenseCommand.NAME).to(WebFilterLicenseCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ForceDefinitionsUpdateCommand.NAME).to(ForceDefinitionsUpdateCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(QuarantineClearCommand.NAME).to(QuarantineClearCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(ScanCommand.NAME).to(ScanCommand.class).in(Singleton.class);

        // Apply handlers are unscoped; a new one is built each time the binding is resolved.
        getApplyCommandBinder().addBinding(AntivirusApplyCommandHandler.NAME).to(AntivirusApplyCommandHandler.class);
        getApplyCommandBinder().addBinding(WebfilterApplyCommandHandler.NAME).to(WebfilterApplyCommandHandler.class);
        getApplyCommandBinder().addBinding(ScanApplyCommandHandler.NAME).to(ScanApplyCommandHandler.class);
        getApplyCommandBinder().addBinding(DefinitionApplyCommandHandler.NAME).to(DefinitionApplyCommandHandler.class);

        // Snapshot items are unscoped as well and are built anew each time the set of items is
        // injected.
        getSnapshotItemBinder().addBinding(AntivirusLicenseSnapshotItem.NAME).to(AntivirusLicenseSnapshotItem.class);
        getSnapshotItemBinder().addBinding(WebfilterLicenseSnapshotItem.NAME).to(WebfilterLicenseSnapshotItem.class);
        getSnapshotItemBinder().addBinding(DefinitionItem.NAME).to(DefinitionItem.class);
        getSnapshotItemBinder().addBinding(QuarantineSnapshotItem.NAME).to(QuarantineSnapshotItem.class);
        getSnapshotItemBinder().addBinding(ScanItem.NAME).to(ScanItem.class);
    }
}
