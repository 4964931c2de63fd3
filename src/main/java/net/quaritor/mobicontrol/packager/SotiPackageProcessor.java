package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Front end of the package installer: queues package requests for the installer service.
 */
public interface SotiPackageProcessor {

    /**
     * Installs a package the server listed earlier, by name; -1 when it is not known.
     */
    int install(String packageName) throws MobiControlException;

    /**
     * Installs a package file on the device; -1 when the file does not exist.
     */
    int installFromFile(String localFileName) throws MobiControlException;

    /**
     * Uninstalls what a package file on the device installed; -1 when the file does not exist.
     */
    int uninstallFromFile(String localFileName) throws MobiControlException;

    /**
     * Stores or acts on a package entry sent by the server.
     */
    void processPackage(PackageDescriptor descriptor);

    /**
     * Uninstalls by package name. It declares no MobiControlException, so checked failures cannot
     * be thrown from it.
     */
    int uninstallPackage(String packageName);
}
