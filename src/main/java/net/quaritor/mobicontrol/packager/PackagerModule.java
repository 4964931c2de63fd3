package net.quaritor.mobicontrol.packager;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;

/**
 * Binds the package (.pcg) installer: the processor that queues package requests (and takes the
 * server's package list), the installer and uninstaller the installer service runs, and the
 * package script commands and "apply package" handler.
 */
@Id("packager")
public class PackagerModule extends BinderModule {

    @Override
    protected void configure() {
        bind(PackageDescriptorStorage.class).in(Singleton.class);
        bind(PackageStatusReporter.class).in(Singleton.class);
        // Singleton scope is on the concrete class, so the two interface bindings below share one
        // processor instance.
        bind(DefaultSotiPackageProcessor.class).in(Singleton.class);
        bind(SotiPackageProcessor.class).to(DefaultSotiPackageProcessor.class);
        bind(PackageInstaller2.class).to(DefaultSotiPackageProcessor.class);
        // Subclasses such as LockingPackagerModule override this hook to swap the installer. The
        // other bindings stay the same.
        bindInstaller();
        // The uninstaller uses the PackagerBinding qualifier, kept apart from the installer's
        // BindingQualifier, so both can bind PackageInstaller.
        bind(PackageInstaller.class).annotatedWith(PackagerBinding.class).to(PackageUninstaller.class);

        // Script commands are looked up by these names, so changing a name constant changes the
        // script syntax.
        getScriptCommandBinder().addBinding(InstallPackageFileCommand.installCommand).to(InstallPackageFileCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(UninstallPackageCommand.COMMAND_NAME).to(UninstallPackageCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(AbortPackageCommand.ABORT_COMMAND_NAME).to(AbortPackageCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding(FinishPackageCommand.finishCommand).to(FinishPackageCommand.class).in(Singleton.class);
        getApplyCommandBinder().addBinding(InstallPackageCommand.INSTALL_COMMAND_NAME).to(InstallPackageCommand.class).in(Singleton.class);
    }

    /**
     * The installer the service uses for packages from the server.
     */
    protected void bindInstaller() {
        // Bound under BindingQualifier; injection points without that qualifier do not get this
        // installer.
        bind(PackageInstaller.class).annotatedWith(BindingQualifier.class).to(DefaultPackageInstaller.class);
    }
}
