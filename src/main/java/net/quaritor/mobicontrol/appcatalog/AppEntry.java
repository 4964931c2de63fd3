/*
 * Holds one catalog app as parsed from JSON: fixed descriptive fields plus a mutable install
 * status and a selection flag. Several values are derived from the fields. The identity key joins
 * appId and version, and the cache key puts the device environment's cache prefix in front of it.
 * isFree reads price and isConsumerType reads type.
 */
package net.quaritor.mobicontrol.appcatalog;

import java.util.List;

import net.quaritor.mobicontrol.storage.DeviceEnvironment;

public class AppEntry {

    private final String description;
    private final AppType type;
    private final String appId;
    private final List<String> screenshotUrls;
    private final String iconUrl;
    private final String vendor;
    private final boolean mandatory;
    private final double price;
    private final String installUrl;
    private final String version;
    private final String name;
    private final boolean hasConfigurationUri;
    private final DeviceEnvironment settings;
    /**
     * Changes after construction through setStatus; selected starts false and changes only through
     * setSelected.
     */
    private AppInstallState status;
    private boolean selected;

    public AppEntry(final DeviceEnvironment settings,
                    final String description,
                    final AppType type,
                    final String appId,
                    final List<String> screenshotUrls,
                    final String iconUrl,
                    final String vendor,
                    final boolean mandatory,
                    final double price,
                    final String installUrl,
                    final String version,
                    final String name,
                    final boolean hasConfigurationUri,
                    final AppInstallState status) {
        this.settings = settings;

        this.description = description;
        this.type = type;
        this.appId = appId;
        this.screenshotUrls = screenshotUrls;
        this.iconUrl = iconUrl;
        this.vendor = vendor;
        this.mandatory = mandatory;
        this.price = price;
        this.installUrl = installUrl;
        this.version = version;
        this.name = name;
        this.hasConfigurationUri = hasConfigurationUri;
        this.status = status;

    }

    public String getDescription() {
        return description;
    }

    public AppType getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public List<String> getScreenshotUrls() {
        return screenshotUrls;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getVersion() {
        return version;
    }

    public boolean isConsumerType() {
        return type == AppType.APP_TYPE_CONSUMER;
    }

    /**
     * Plain string concatenation: appId "com.x" with version "1.0" gives "com.x1.0", and a null
     * part appears as the text "null".
     */
    public String getIdentityKey() {
        return getAppId() + getVersion();
    }

    public boolean isInstalled() {
        return status == AppInstallState.INSTALLED;
    }

    public AppInstallState getStatus() {
        return status;
    }

    /**
     * A case-insensitive substring test over name, appId and description, lowercasing with the
     * default locale. With an empty filterText the name check alone succeeds, so every entry with
     * a name matches.
     */
    public boolean matchesSearch(final String filterText) {

        final String lowerCase = filterText.toLowerCase();

        return getName().toLowerCase().contains(lowerCase) ||
                getAppId().toLowerCase().contains(lowerCase) ||
                getDescription().toLowerCase().contains(lowerCase);
    }


    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Zero and negative prices count as free, and this includes the 0.0 that parsing stores for a
     * missing price.
     */
    public boolean isFree() {
        return price <= 0;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean hasConfigurationUri() {
        return hasConfigurationUri;
    }

    /**
     * The identity key with the device environment's cache prefix in front of it.
     */
    public String getCacheKey() {
        return settings.getCachePrefix() + getIdentityKey();
    }

    public void setStatus(final AppInstallState status) {
        this.status = status;
    }

    public double getPrice() {
        return price;
    }
}
