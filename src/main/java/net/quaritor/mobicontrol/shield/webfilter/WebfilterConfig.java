package net.quaritor.mobicontrol.shield.webfilter;

import android.text.TextUtils;

import com.obdator.engine.UrlCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * WebFilter configuration.
 */
public class WebfilterConfig {

    private final boolean enabled;
    private final String blockPageUrl;
    private final List<WebfilterUrl> whitelist;
    private final List<Category> blockedCategories;

    /**
     * Constructs WebFilterConfig instance.
     *
     * @param enabled           WebFilter is enabled or not.
     * @param whitelist         URL white list.
     * @param blockedCategories Blocked Web Categories.
     * @param blockPageUrl      URL for the blocked page.
     */
    public WebfilterConfig(final boolean enabled, final List<WebfilterUrl> whitelist,
                           final List<Category> blockedCategories, final String blockPageUrl) {

        Preconditions2.checkNotNull(whitelist, "whitelist parameter can't be null.");
        Preconditions2.checkNotNull(blockedCategories, "blockedCategories parameter can't be null.");

        this.enabled = enabled;
        this.blockPageUrl = blockPageUrl;
        this.whitelist = whitelist;
        this.blockedCategories = blockedCategories;
    }

    /**
     * Create empty configuration.
     *
     * @return instance of {@link WebfilterConfig} with empty lists and disabled filter.
     */
    public static WebfilterConfig empty() {
        // Disabled, with no whitelist, no categories and an empty block page URL; used as the
        // initial state and to clear filtering on wipe.
        return new WebfilterConfig(false, new ArrayList<WebfilterUrl>(), new ArrayList<Category>(), "");
    }

    /**
     * Check is WebFilter flag enabled or not.
     *
     * @return TRUE - if the flag is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get URL for the blocked page.
     *
     * @return {@link String} representing URL.
     */
    public String getBlockPageUrl() {
        return blockPageUrl;
    }

    /**
     * Has block page url or not.
     *
     * @return returns TRUE if block page url is present otherwise FALSE.
     */
    public boolean hasBlockPageUrl() {
        // False for both null and "".
        return !TextUtils.isEmpty(blockPageUrl);
    }

    /**
     * Get URL white list.
     *
     * @return immutable list of {@link WebfilterUrl}.
     */
    public List<WebfilterUrl> getWhitelist() {
        return Collections.unmodifiableList(whitelist);
    }

    /**
     * Check if at least one of specific Web Categories blocked.
     *
     * @return TRUE if blocked.
     */
    public boolean isCategoryBlocked(final List<UrlCategory> urlCategories) {
        for (final UrlCategory urlCategory : urlCategories) {
            final String category = urlCategory.getCategory().name();

            for (final Category blockedCategory : blockedCategories) {
                if (category.equals(blockedCategory.name())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get Blocked Categories.
     *
     * @return immutable list of {@link Category}.
     */
    public List<Category> getBlockedCategories() {
        return Collections.unmodifiableList(blockedCategories);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("WebfilterConfig");
        sb.append("{enabled=").append(enabled);
        sb.append(", blockPageUrl='").append(blockPageUrl).append('\'');
        sb.append(", whitelist=").append(whitelist);
        sb.append(", blockedCategories=").append(blockedCategories);
        sb.append('}');
        return sb.toString();
    }
}
