/*
 * Holds antivirus policy settings: monitoring and quarantine or delete switches for apps and
 * files, two whitelists and an optional quarantine folder. Getters expose the whitelists
 * read-only. isQuarantineLocationChanged compares a supplied folder with the configured one by
 * File path equality.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Antivirus configuration data class.
 */
public class AntivirusConfig {

    /**
     * Monitoring switches for apps and files; AntivirusConfigStorage treats antivirus as enabled
     * when either is true.
     */
    private final boolean applicationsMonitoringEnabled;
    private final boolean filesMonitoringEnabled;

    private final boolean quarantineInfectedApplication;
    private final boolean quarantineInfectedFile;
    private final boolean deleteInfectedApplication;
    private final boolean deleteInfectedFile;

    /**
     * Kept as the given list objects, not copied, so later changes by whoever built them show
     * through the read-only views.
     */
    private final List<MalwareApplication> applicationsWhitelist;
    private final List<MalwareFile> filesWhitelist;

    /**
     * Null means no quarantine folder is configured; hasQuarantineLocation tests exactly that.
     */
    private final String quarantineLocation;

    public AntivirusConfig(final boolean applicationsMonitoringEnabled,
                           final boolean filesMonitoringEnabled,
                           final boolean quarantineInfectedApplication,
                           final boolean quarantineInfectedFile,
                           final boolean deleteInfectedApplication,
                           final boolean deleteInfectedFile,
                           final List<MalwareApplication> applicationsWhitelist,
                           final List<MalwareFile> filesWhitelist,
                           final String quarantineLocation) {
        this.applicationsMonitoringEnabled = applicationsMonitoringEnabled;
        this.filesMonitoringEnabled = filesMonitoringEnabled;
        this.quarantineInfectedApplication = quarantineInfectedApplication;
        this.quarantineInfectedFile = quarantineInfectedFile;
        this.deleteInfectedApplication = deleteInfectedApplication;
        this.deleteInfectedFile = deleteInfectedFile;

        // The whitelists are checked after the flags are set, but a null list still aborts
        // construction, so both lists are always non-null once built.
        Preconditions2.checkNotNull(applicationsWhitelist, "applicationsWhitelist parameter can't be null.");
        Preconditions2.checkNotNull(filesWhitelist, "filesWhitelist parameter can't be null.");

        this.applicationsWhitelist = applicationsWhitelist;
        this.filesWhitelist = filesWhitelist;
        this.quarantineLocation = quarantineLocation;
    }


    /**
     * All switches off, empty mutable lists and no quarantine location; the lists are new on each
     * call.
     */
    public static AntivirusConfig empty() {
        return new AntivirusConfig(false, false, false, false, false, false, new ArrayList<MalwareApplication>(), new ArrayList<MalwareFile>(), null);
    }

    public boolean isApplicationsMonitoringEnabled() {
        return applicationsMonitoringEnabled;
    }

    public boolean isFilesMonitoringEnabled() {
        return filesMonitoringEnabled;
    }

    public boolean isQuarantineInfectedApplication() {
        return quarantineInfectedApplication;
    }

    public boolean isQuarantineInfectedFile() {
        return quarantineInfectedFile;
    }

    public boolean isDeleteInfectedApplication() {
        return deleteInfectedApplication;
    }

    public boolean isDeleteInfectedFile() {
        return deleteInfectedFile;
    }

    /**
     * Read-only view: add or remove on it throws UnsupportedOperationException.
     */
    public List<MalwareApplication> getApplicationsWhitelist() {
        return Collections.unmodifiableList(this.applicationsWhitelist);
    }

    public List<MalwareFile> getFilesWhitelist() {
        return Collections.unmodifiableList(this.filesWhitelist);
    }

    public boolean hasQuarantineLocation() {
        return quarantineLocation != null;
    }

    /**
     * Returns false whenever no location is configured, whatever the active one is. With a
     * configured /sdcard/q, an active /sdcard/q/ counts as equal, while /sdcard/r returns true.
     */
    public boolean isQuarantineLocationChanged(String activeQuarantineLocation) {
        Preconditions2.checkNotNull(activeQuarantineLocation, "activeQuarantineLocation parameter can't be null.");

        return hasQuarantineLocation() && !isLocationEqual(activeQuarantineLocation);
    }

    public String getQuarantineLocation() {
        return quarantineLocation;
    }

    /**
     * Whitelists print through their list toString, and a missing location prints as null in
     * quotes.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AntivirusConfig");
        builder.append("{applicationsMonitoringEnabled=").append(applicationsMonitoringEnabled);
        builder.append(", filesMonitoringEnabled=").append(filesMonitoringEnabled);
        builder.append(", quarantineInfectedApplication=").append(quarantineInfectedApplication);
        builder.append(", quarantineInfectedFile=").append(quarantineInfectedFile);
        builder.append(", deleteInfectedApplication=").append(deleteInfectedApplication);
        builder.append(", deleteInfectedFile=").append(deleteInfectedFile);
        builder.append(", applicationsWhitelist=").append(applicationsWhitelist);
        builder.append(", filesWhitelist=").append(filesWhitelist);
        builder.append(", quarantineLocation='").append(quarantineLocation).append('\'');
        builder.append('}');
        return builder.toString();
    }

    /**
     * Only reached with a non-null configured location; equality is by normalized path text, with
     * no canonical resolution of links or relative segments.
     */
    private boolean isLocationEqual(String activeQuarantineLocation) {
        return new File(activeQuarantineLocation).equals(new File(quarantineLocation));
    }
}
