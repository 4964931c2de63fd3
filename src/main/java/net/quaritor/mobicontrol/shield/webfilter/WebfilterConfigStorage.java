/*
 * Reads the web filter policy from the "Webfilter" settings section and builds a WebfilterConfig
 * from it: the enabled flag, a block page URL that gets an http scheme when it lacks one, and two
 * indexed lists whose lengths come from count keys. Whitelist entries are read as Url/IgnrDomain
 * pairs at indexes 0 to count-1, and blocked categories are read as names resolved through
 * Category.forName. Missing values fall back to false, 0 or an empty string, and clean removes the
 * whole section.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.obdator.engine.UrlClassificationEnum;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Responsible for reading WebFilter configuration from the device.
 */
public class WebfilterConfigStorage {

    static final String WEBFILTER_SECTION = "Webfilter";

    /**
     * Base key names for indexed entries; index i of each list is read through
     * SettingsKey.forNameKeyAndIndex with these names.
     */
    static final String CATEGORY = "Cat";
    static final String WHITELIST_URL = "Url";
    static final String WHITELIST_IGNORE_DOMAIN_FLAG = "IgnrDomain";

    static final SettingsKey ENABLED_FLAG = SettingsKey.forNameAndKey(WEBFILTER_SECTION, "Enabled");
    static final SettingsKey BLOCK_PAGE_URL = SettingsKey.forNameAndKey(WEBFILTER_SECTION, "BlkUrl");
    /**
     * Number of whitelist entries to read; a missing value counts as 0, which gives an empty list.
     */
    static final SettingsKey WHITELIST_URLS_COUNT = SettingsKey.forNameAndKey(WEBFILTER_SECTION, "WhiteUrlCnt");
    static final SettingsKey CATEGORY_COUNT = SettingsKey.forNameAndKey(WEBFILTER_SECTION, "WebFiltrCats");

    private final SettingsStorage settingsStorage;
    private final Logger logger;

    @Inject
    public WebfilterConfigStorage(final SettingsStorage settingsStorage, final Logger logger) {
        Preconditions2.checkNotNull(settingsStorage, "settingsStorage parameter can't be null.");
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.settingsStorage = settingsStorage;
        this.logger = logger;
    }

    /**
     * Reads the WebFilter enabled flag from the storage.
     *
     * @return TRUE if the flag is set, FALSE if it is unset or missing.
     */
    public boolean isEnabled() {
        // Reads only the enabled flag, without building the lists, for callers that just need to
        // know whether to apply the policy.
        return settingsStorage.getValue(ENABLED_FLAG).asBoolean().or(false);
    }

    /**
     * Read current WebFilter configuration from the Secure Storage.
     *
     * @return instance of {@link WebfilterConfig}
     */
    public WebfilterConfig get() {
        logger.debug("[WebfilterConfigStorage][get] - begin");
        final boolean webfilterEnabled = settingsStorage.getValue(ENABLED_FLAG).asBoolean().or(false);
        // orNull lets a missing key reach sanitizeBlockPageUrl as null, which turns it into "".
        final String blockPageUrl = sanitizeBlockPageUrl(settingsStorage.getValue(BLOCK_PAGE_URL).asString().orNull());
        final List<WebfilterUrl> whitelist = readUrlsWhitelist();
        final List<Category> blockedCategories = readBlockedCategories();

        final WebfilterConfig webfilterConfig = new WebfilterConfig(webfilterEnabled, whitelist, blockedCategories, blockPageUrl);

        logger.debugFormat("[WebfilterConfigStorage][get] - end - webfilterConfig: %s", webfilterConfig);
        return webfilterConfig;
    }

    /**
     * Adds the http scheme to the block page url when it has none.
     *
     * @param blockPageUrl block url
     */
    private String
    sanitizeBlockPageUrl(final String blockPageUrl) {
        if (blockPageUrl == null || blockPageUrl.length() == 0) {
            // no block page: as in the empty configuration
            return "";
        }
        try {
            final URI uri = new URI(blockPageUrl);
            final String scheme = uri.getScheme();

            if (scheme == null) {
                return "http://" + blockPageUrl;
            }

        } catch (URISyntaxException e) {
            // A value that does not parse as a URI is logged and returned unchanged, with no
            // scheme added.
            logger.errorFormat("[WebfilterConfigStorage][sanitizeBlockPageUrl] the url:%s has passing issue!!", blockPageUrl);
        }
        return blockPageUrl;
    }

    private List<WebfilterUrl> readUrlsWhitelist() {
        final int whitelistUrlCount = settingsStorage.getValue(WHITELIST_URLS_COUNT).asInt().or(0);

        final List<WebfilterUrl> whitelist = new ArrayList<>();
        // A count of 5 with nothing stored at index 2 yields four entries; a zero or negative
        // count yields none.
        for (int i = 0; i < whitelistUrlCount; i++) {

            final Optional<String> whitelistUrl = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(WEBFILTER_SECTION, WHITELIST_URL, i)).asString();
            if (whitelistUrl.isPresent()) {
                final String url = whitelistUrl.get();
                // The flag is read only when the URL exists, and it defaults to false when
                // missing.
                final boolean ignoreDomainFlag = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(WEBFILTER_SECTION, WHITELIST_IGNORE_DOMAIN_FLAG, i)).asBoolean().or(false);

                // Every stored entry is classed as InIgnoreList, the list that SecureWebManager
                // clears through wipeIgnoreList.
                whitelist.add(new WebfilterUrl(url, UrlClassificationEnum.InIgnoreList, ignoreDomainFlag));
            }
        }

        return whitelist;
    }

    private List<Category> readBlockedCategories() {
        final int blockedCategoryCount = settingsStorage.getValue(CATEGORY_COUNT).asInt().or(0);

        final List<Category> categories = new ArrayList<>();
        for (int i = 0; i < blockedCategoryCount; i++) {
            final Optional<String> category = settingsStorage.getValue(SettingsKey.forNameKeyAndIndex(WEBFILTER_SECTION, CATEGORY, i)).asString();
            if (category.isPresent()) {

                // Names that Category.forName does not resolve are dropped, as are missing
                // indexes, so the list can be shorter than the stored count.
                final Optional<Category> blockCategory = Category.forName(category.get());
                if (blockCategory.isPresent()) {
                    categories.add(blockCategory.get());
                }
            }
        }

        return categories;
    }

    /**
     * Remove all data from storage.
     */
    public void clean() {
        // Removes every key in the section, including the counts and indexed entries, so a later
        // get returns a disabled config with empty lists.
        settingsStorage.removeSection(WEBFILTER_SECTION);
    }
}
