package net.quaritor.mobicontrol.packager;

/**
 * Interface declares methods which used for installing file ready distribution packages.
 */
public interface PackageInstaller {

    /**
     * localFileName is the package file on the device to install.
     */
    public void install(PackageDescriptor descriptor, String localFileName);
}
