package net.quaritor.mobicontrol.packager;

/**
 * Takes the entries of the server's package list.
 */
public interface PackageInstaller2 {

    /**
     * PackagerModule binds this to DefaultSotiPackageProcessor, the same singleton as
     * SotiPackageProcessor.
     */
    void reportStatus(PackageDescriptor descriptor);
}
