/*
 * Describes one package to be installed or uninstalled: its identity, scheduled install time,
 * action state, options and location on disk. Instances come from a config store through
 * fromConfig, from a bare file path through fromFile, or from an Android Parcel. They are written
 * back to a Parcel in the same field order the parcel constructor reads. Most fields are fixed at
 * construction; the id, action state, installed version, last status, backup flag and download
 * flag can change afterwards. isDue and getLookupKey both use the install time converted from file
 * time and adjusted by the UTC flag.
 */
package net.quaritor.mobicontrol.packager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.TimeUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Package descriptor.
 */
@SuppressWarnings("squid:S00115")
public class PackageDescriptor implements Parcelable {
  /**
   * Null until assigned through setId. equals and hashCode use only this field, so two descriptors
   * without an id compare equal.
   */
  private Long id;

  private final String name;
  /**
   * Current action. The mark methods change it in place, and it is written to a parcel as its
   * command string.
   */
  private PackageAction state;
  private final String version;
  private String installedVersion;
  private final Long installDate;
  private final String packageId;
  private int dsStatus;
  /**
   * Zero means installDate is local time, and getInstallTimeMillis subtracts the default zone
   * offset; any other value treats installDate as UTC.
   */
  private final int useUtc;
  private final boolean noUninstall;
  private boolean backup;
  private final int order;
  private final List<PackageDependency> dependencies;
  private final String location;
  private boolean contentDownloaded;
  private final Container container;

  /**
   * Keys that fromConfig reads from the package's KeyValueStore.
   */
  private static final String KEY_PKG_ID = "PkgId";
  private static final String KEY_CMD = "Cmd";
  private static final String KEY_VER = "Ver";
  private static final String KEY_TIME = "Time";
  private static final String KEY_USE_UTC = "UseUTC";
  private static final String KEY_BCK = "Bck";
  private static final String KEY_NO_UNINST = "NoUninst";
  private static final String KEY_CONTAINER_ID = "ContainerId";

  /**
   * Android calls this to rebuild descriptors from a Parcel through the parcel constructor, and to
   * allocate arrays of them.
   */
  public static final Parcelable.Creator<PackageDescriptor> CREATOR =
      new Parcelable.Creator<PackageDescriptor>() {
        @Override
        public PackageDescriptor createFromParcel(final Parcel parcel) {
          return new PackageDescriptor(parcel);
        }

        @Override
        public PackageDescriptor[] newArray(final int size) {
          return new PackageDescriptor[size];
        }
      };

  /**
   * Constructs instance of the package descriptor.
   *
   * @param id               unique identifier
   * @param name             descriptive name
   * @param state            action name
   * @param version          version of the package
   * @param installedVersion version of the package on local device
   * @param installDate      schedule date
   * @param packageId        package identifier
   * @param dsStatus         last status
   * @param useUtc           flag to indicate if the install date is in UTC or local time
   * @param noUninstall      flag to indicate if the package is not allowed to be uninstalled
   * @param backup           allow the installation of package as backup package.
   * @param order            execution order
   * @param dependencies     package dependencies
   * @param location         path to the content of the package on local filesystem
   * @param isContentDownloaded flag to determine whether the package content is downloaded or not
   * @param containerId      container id to indicate if the package is container based
   */
  public PackageDescriptor(@Nullable final Long id, @NotNull final String name,
                           @NotNull final PackageAction state,
                           @Nullable final String version,
                           @Nullable final String installedVersion,
                           @NotNull final Long installDate,
                           @Nullable final String packageId,
                           final int dsStatus,
                           final int useUtc,
                           final boolean noUninstall,
                           final boolean backup,
                           final int order,
                           @NotNull final List<PackageDependency> dependencies,
                           @NotNull final String location,
                           final boolean isContentDownloaded,
                           @Nullable final String containerId) {
    this.id = id;
    this.name = name;
    this.state = state;
    this.version = version;
    this.installedVersion = installedVersion;
    this.installDate = installDate;
    this.packageId = packageId;
    this.dsStatus = dsStatus;
    this.useUtc = useUtc;
    this.noUninstall = noUninstall;
    this.backup = backup;
    this.order = order;
    this.dependencies = dependencies;
    this.location = location;
    this.contentDownloaded = isContentDownloaded;
    // A missing container id is held as Container.empty() rather than as a null field.
    this.container = containerId == null ? Container.empty() : Container.of(containerId);

  }

  /**
   * Builds a descriptor from a config store. The id, installed version and last status start out
   * null or zero, and the location is the device package directory with the name appended.
   */
  public static PackageDescriptor fromConfig(final String name, final KeyValueStore config,
                                             final int order, final DeviceEnvironment env) {
    final PackageAction state = PackageAction.fromCommandString(config.getString(KEY_CMD));
    final String packageId = config.getString(KEY_PKG_ID);
    // A missing Time entry defaults to 0, which makes isDue return true at once.
    final Long installDate = config.getLongOrDefault(KEY_TIME, 0L);
    final int useUtc = config.getIntOrDefault(KEY_USE_UTC, 0);
    final String version = config.getString(KEY_VER);
    final boolean noUninstall = config.getBooleanOrDefault(KEY_NO_UNINST, false);
    final String containerId = config.getString(KEY_CONTAINER_ID);
    final boolean backup = config.getBooleanOrDefault(KEY_BCK, false);
    final List<PackageDependency> dependencies = PackageDependency.readAll(config);
    // Content counts as already downloaded for every action except PendingInstall.
    final boolean contentDownloaded = state != PackageAction.PendingInstall;
    // The name is appended directly with no separator added, so any path separator has to come
    // from the directory string.
    return new PackageDescriptor(null, name, state, version, null,
        installDate, packageId, 0, useUtc, noUninstall, backup, order,
        dependencies, env.getPackageDirectory() + name, contentDownloaded, containerId);
  }

  /**
   * Describes a local package file. The name is the file's last path segment, the location is the
   * path as given, the state is PendingInstall, the install date is the current time, and the
   * content is marked as downloaded.
   */
  public static PackageDescriptor fromFile(final String file) {
    final File filePackage = new File(file);
    // todo - check if version should be null
    return new PackageDescriptor(null, filePackage.getName(), PackageAction.PendingInstall, (String) null, null,
        System.currentTimeMillis(), "1", 0, 0, false, false, 0,
        Collections.<PackageDependency>emptyList(), file, true, null);
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
   * would misalign every later field.
   */
  PackageDescriptor(final Parcel parcel) {
    id = parcel.readLong();
    name = parcel.readString();
    state = PackageAction.fromCommandString(parcel.readString());
    version = parcel.readString();
    installedVersion = parcel.readString();
    installDate = parcel.readLong();
    packageId = parcel.readString();
    dsStatus = parcel.readInt();
    useUtc = parcel.readInt();
    noUninstall = parcel.readInt() > 0;
    backup = parcel.readInt() > 0;
    order = parcel.readInt();
    // Dependencies travel as one JSON string produced by PackageDependency.toJson.
    dependencies = PackageDependency.fromJson(parcel.readString());
    location = parcel.readString();
    contentDownloaded = parcel.readByte() != 0;
    container = Container.of(parcel.readString());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * A null state, version or installed version is written as an empty string, so after a round
   * trip it reads back as empty rather than null. Booleans travel as ints or as a byte.
   */
  @Override
  public void writeToParcel(final Parcel parcel, final int i) {
    parcel.writeLong(this.id);
    parcel.writeString(name);
    parcel.writeString(state == null ? "" : state.getCommand());
    parcel.writeString(version == null ? "" : version);
    parcel.writeString(installedVersion == null ? "" : installedVersion);
    parcel.writeLong(installDate);
    parcel.writeString(packageId);
    parcel.writeInt(dsStatus);
    parcel.writeInt(useUtc);
    parcel.writeInt(noUninstall ? 1 : 0);
    parcel.writeInt(backup ? 1 : 0);
    parcel.writeInt(order);
    parcel.writeString(PackageDependency.toJson(dependencies));
    parcel.writeString(location);
    parcel.writeByte((byte) (contentDownloaded ? 1 : 0));
    parcel.writeString(container.getContainerId());
  }

  public int getUseUtc() {
    return useUtc;
  }

  public Long getId() {
    return id;
  }

  public void setId(@Nullable final Long id) {
    this.id = id;
  }

  public String getVersion() {
    return version;
  }

  public String getInstalledVersion() {
    return installedVersion;
  }

  public void setInstalledVersion(final String installedVersion) {
    this.installedVersion = installedVersion;
  }

  public String getName() {
    return name;
  }

  public boolean isContentDownloaded() {
    return contentDownloaded;
  }

  @NotNull
  public PackageAction getState() {
    return state;
  }

  public Long getInstallDate() {
    return installDate;
  }

  public int getDsStatus() {
    return dsStatus;
  }

  public void setDsStatus(final int dsStatus) {
    this.dsStatus = dsStatus;
  }

  public String getPackageId() {
    return packageId;
  }

  public Container getContainer() {
    return container;
  }

  /**
   * The mark methods change only this object's state; storing the change is left to the caller.
   */
  public void markPendingUninstall() {
    state = PackageAction.PendingUninstall;
  }
  public void markDownloaded() {
    state = PackageAction.Downloaded;
  }
  public void markPendingInstall() {
    state = PackageAction.PendingInstall;
  }
  public void markNoAction() {state = PackageAction.NoAction;}

  /**
   * Schedule key that pairs the id, as a decimal string, with the adjusted install time from
   * getInstallTimeMillis.
   */
  @NotNull
  public PackageInstallSchedule getLookupKey() {
    return new PackageInstallSchedule(Long.toString(getId()), getInstallTimeMillis());
  }

  public boolean isUninstallable() {
    return !noUninstall;
  }

  public boolean isNoUninstall() {
    return noUninstall;
  }

  public void setBackup(final boolean backup) {
    this.backup = backup;
  }

  public boolean isBackup() {
    return backup;
  }

  public int getOrder() {
    return order;
  }

  public List<PackageDependency> getDependencies() {
    return dependencies;
  }

  public String getLocation() {
    return location;
  }

  public void setContentDownloaded(final boolean contentDownloaded) {
    this.contentDownloaded = contentDownloaded;
  }

  /**
   * A zero installDate means there is no schedule, so the package is due immediately. Otherwise it
   * is due once the given time in milliseconds reaches the adjusted install time. For example, an
   * adjusted time of 5,000 is due for 5,000 or later and not for 4,999.
   */
  public boolean isDue(final long calendar) {
    final long installDateFileTime = getInstallTimeMillis();
    return (installDate == 0) || calendar >= installDateFileTime;
  }

  /**
   * Converts the stored file time to milliseconds and then, for local-time packages, subtracts the
   * default zone's offset at that instant. With a converted value of 10,000,000 and a zone one
   * hour ahead of UTC, the result is 10,000,000 minus 3,600,000, or 6,400,000.
   */
  private long getInstallTimeMillis() {
    final long result = TimeUtils.fileTimeToMillis(installDate);
    return result - (useUtc == 0 ? TimeZone.getDefault().getOffset(result) : 0);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("PackageDescriptor");
    sb.append("{id=").append(id);
    sb.append(", name='").append(name).append('\'');
    sb.append(", state=").append(state);
    sb.append(", version='").append(version).append('\'');
    sb.append(", installDate=").append(installDate);
    sb.append(", packageId=").append(packageId);
    sb.append(", dsStatus=").append(dsStatus);
    sb.append(", useUTC=").append(useUtc);
    sb.append(", noUninstall=").append(noUninstall);
    sb.append(", backup=").append(backup);
    sb.append(", order=").append(order);
    sb.append(", dep=").append(dependencies);
    sb.append(", loc=").append(location);
    sb.append(", container=").append(container);
    sb.append(", contentDownloaded=").append(contentDownloaded);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Identity is the id alone, so descriptors that differ in every other field are equal when their
   * ids match.
   */
  @Override
  public boolean equals(final Object o) {
    return this == o ||
        (o != null &&
            o instanceof PackageDescriptor &&
            (id != null ? id.equals(((PackageDescriptor) o).id) : ((PackageDescriptor) o).id == null));
  }

  /**
   * Consistent with equals: a null id hashes to 0.
   */
  @Override
  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

}
