package net.quaritor.mobicontrol.appcatalog;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.NewItemCounter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage class, manages app catalogue settings and storage. One per agent: the processor fills the
 * cache that the catalog screens read.
 */
@Singleton
public class AppCatalogStorage implements NewItemCounter {

	/**
	 * Returned by getFilterFlag when no filter flag is stored; it sets the low four bits.
	 */
	public static final int DEFAULT_FILTER_FLAG = 0x0F;

	public static final String EMPTY = "";
	public static final String CATALOGUE_NAME = "AppCatalogue";

	public static final SettingsKey CATALOG_URL_SETTING = SettingsKey.forNameAndKey(CATALOGUE_NAME, "CatalogURL");
	public static final SettingsKey SORT_FLAG_SETTING = SettingsKey.forNameAndKey(CATALOGUE_NAME, "SortFlag");
	public static final SettingsKey FILTER_FLAG_SETTING = SettingsKey.forNameAndKey(CATALOGUE_NAME, "FilterFlag");
	public static final SettingsKey NEW_ITEM_COUNT_SETTING = SettingsKey.forNameAndKey(CATALOGUE_NAME, "app_cat_new_item_count");
	private static final SettingsKey ENTRIES_SETTING = SettingsKey.forNameAndKey(CATALOGUE_NAME, "entries");

	public static final String DOT_REGEX = "\\.";

	private final SettingsStorage settings;
	private final Logger logger;
	private final MessageBus messageBus;
	private final AppCatalogJsonProcessor catalogSource;

	/**
	 * Held only in memory; getCache always returns this same instance.
	 */
	private final AppCatalogList cache = new AppCatalogList();

	@Inject
	public AppCatalogStorage(SettingsStorage settings,
							 Logger logger,
							 MessageBus messageBus,
							 AppCatalogJsonProcessor catalogSource) {
		this.settings = settings;
		this.logger = logger;
		this.messageBus = messageBus;
		this.catalogSource = catalogSource;
	}

	@NotNull
	public String getJsonUrl() throws AppCatalogException {
		return buildUrl("/json/");
	}

	private String getCatalogUrl() throws AppCatalogException {
		final String s = settings.getValue(CATALOG_URL_SETTING).getString().orNull();

		if (s == null) {
			throw new AppCatalogException();
		}

		return s;
	}

	@NotNull
	private String buildUrl(@NotNull String query) throws AppCatalogException {
		final String catalogUrl = getCatalogUrl();
		// The stored URL must contain a '/'. With pos = -1, substring(0, -1) throws.
		final int pos = catalogUrl.lastIndexOf("/".charAt(0));
		final String subdomain = catalogUrl.substring(pos + 1);
		return catalogUrl.substring(0, pos) + query + subdomain;
	}

	public void markItemAsRead(AppEntry item) {
		// Storing the current version makes needsUpdate false for this app until the catalog
		// reports a different version.
		final SettingsKey setting = getItemSetting(item.getAppId());
		final SettingsValue value = SettingsValue.fromString(item.getVersion());
		item.setSelected(false);

		settings.putValue(setting, value);

		// Sent so that listeners recount unread items after this entry is deselected.
		messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
	}

	public SettingsKey getItemSetting(String itemId) {
		// Dots are stripped from the app id to form the key, so "com.a.b" is stored under "comab".
		return SettingsKey.forNameAndKey(CATALOGUE_NAME, itemId.replaceAll(DOT_REGEX, EMPTY));
	}

	@Override
	public int getNewItemCount() {
		return settings.getValue(NEW_ITEM_COUNT_SETTING).getInteger().or(0);
	}

	public void setNewItemCount(final int count) {
		settings.putValue(NEW_ITEM_COUNT_SETTING, SettingsValue.fromInt(count));
	}

	private boolean needsUpdate(AppEntry entry) {
		// An entry counts as new only if its version differs from the last one read and it is not
		// installed.
		return !isSameAsStored(entry.getAppId(), entry.getVersion()) && !entry.isInstalled();
	}

	private boolean isSameAsStored(String appId, String version) {
		// With no stored version the fallback is EMPTY, so any non-empty version counts as unread.
		final String value = settings.getValue(getItemSetting(appId)).getString().or(EMPTY);
		return version.equals(value);
	}

	public Uri getConfigureUri(AppEntry app) throws AppCatalogException {
		return catalogSource.getConfigurationUri(buildConfigureUrl(app));
	}

	private String buildConfigureUrl(AppEntry app) throws AppCatalogException {
		return buildUrl("/configureApp/").concat("/" + app.getAppId());
	}

    /**
     * Any catalog error is logged and turns into an empty result instead of being thrown.
     */
    public String resolveUrl(@Nullable final String url) {
        String result;
        try {
            result = catalogSource.getAppDescription(url, this);
        } catch (AppCatalogException e) {
            logger.error("[AppCatalogStorage] Exception", e);
            result = EMPTY;
        }
        return result;
    }

	public int getSortFlag() {
		return settings.getValue(SORT_FLAG_SETTING).getInteger().or(SortOrder.SORT_BY_NAME.getId());
	}

	public void setSortFlag(final int sortFlag) {
		settings.putValue(SORT_FLAG_SETTING, SettingsValue.fromInt(sortFlag));
	}

	public int getFilterFlag() {
		return settings.getValue(FILTER_FLAG_SETTING).getInteger().or(DEFAULT_FILTER_FLAG);
	}

	public void setFilterFlag(final int filterFlag) {
		settings.putValue(FILTER_FLAG_SETTING, SettingsValue.fromInt(filterFlag));
	}

	/**
	 * The raw JSON is stored before parsing so getStoredItems can rebuild the list later. If the
	 * download throws, the previously stored entries are kept.
	 */
	public synchronized List<AppEntry> fetchItems() throws AppCatalogException {
		final String jsonString = catalogSource.downloadJson(getJsonUrl());
		settings.putValue(ENTRIES_SETTING, SettingsValue.fromString(jsonString));
		return parseItems(jsonString);
	}

	public synchronized List<AppEntry> getStoredItems() {
		// A missing entry yields EMPTY, never null, so parseAppList always runs on this path.
		final String json = settings.getValue(ENTRIES_SETTING).getString().or(EMPTY);
		return parseItems(json);
	}

	private List<AppEntry> parseItems(final String json) {
		List<AppEntry> entries = Collections.emptyList();
		if (json != null) {
			entries = catalogSource.parseAppList(json);
		}

		for (final AppEntry app : entries) {
			app.setSelected(needsUpdate(app));
		}

		// Sent on every parse, even when no selection changed.
		messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));

		return entries;
	}

	public void clearSettings() {
		// Drops the whole section: URL, per-app read versions, stored entries and counters. Sort
		// and filter then revert to their defaults.
		settings.removeSection(CATALOGUE_NAME);
	}

	public AppCatalogList getCache() {
		return cache;
	}
}
