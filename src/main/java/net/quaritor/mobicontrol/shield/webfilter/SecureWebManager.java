/*
 * Pushes a WebfilterConfig into SecureWeb in two phases. apply records the config as the active
 * one and re-registers this object as the SecureWeb callback. onRefresh then clears the adapter's
 * whitelist and blocked categories and sets the block page; only when the config is enabled does
 * it add the blocked categories and whitelist URLs, and it unregisters at the end. Both entry
 * points are synchronized on this instance, so onRefresh reads the config that apply last stored.
 * Adapter and security failures during a refresh are logged, not thrown.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.secureweb.client.CallbacksSecureWeb;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Applies the current WebFilter configuration through the SecureWeb adapter.
 */
public class SecureWebManager implements CallbacksSecureWeb {
    private final Logger logger;
    private final Context context;
    private final SecureWebAdapter secureWebAdapter;
    /**
     * Starts as WebfilterConfig.empty(), so a refresh before any apply sees a disabled config with
     * no entries and a block page of "".
     */
    private WebfilterConfig activeSecureWebConfig;

    @Inject
    public SecureWebManager(final Context context, final Logger logger,
                            final SecureWebAdapter secureWebAdapter) {
        this.logger = logger;
        this.context = context;
        this.secureWebAdapter = secureWebAdapter;

        activeSecureWebConfig = WebfilterConfig.empty();
    }

    public synchronized void apply(final WebfilterConfig activeWebfilterConfig) {
        Preconditions2.checkNotNull(activeWebfilterConfig, "activeWebfilterConfig parameter can't " +
                "be null.");

        logger.debugFormat("[SecureWebManager][apply] - begin - active secureWebConfig: %s", activeWebfilterConfig);

        // Stored before registration so the callback reads this config; unregistering first means
        // each apply starts from a fresh registration, whether or not one was already active.
        this.activeSecureWebConfig = activeWebfilterConfig;
        secureWebAdapter.unRegisterSecureWeb();
        secureWebAdapter.registerSecureWeb(this);

        logger.debug("[SecureWebManager][apply] - end");
    }

    @Override
    public synchronized void onRefresh() {
        logger.debug("[SecureWebManager][onRefresh] - begin");
        try {

            // Old entries are cleared on every refresh, so a disabled or shorter config leaves
            // none of the previous whitelist URLs or categories behind.
            wipeUrlWhitelist();
            wipeBlockCategories();

            // Runs even when the config is disabled; with WebfilterConfig.empty() the block page
            // is set to "".
            configureBlockPageUrl();

            if (activeSecureWebConfig.isEnabled()) {
                configureCategories();
                configureUrlWhitelist();
            }

            // Reached only when every step above succeeded; an exception skips this and any
            // remaining steps, leaving whatever was already pushed in place.
            secureWebAdapter.unRegisterSecureWeb();
        } catch (SecurityException e) {
            logger.error("Failed to apply configuration.", e);
        } catch (SecureWebAdapterException e) {
            logger.error("Failed to apply configuration.", e);
        }

        logger.debug("[SecureWebManager][onRefresh] - end");
    }


    private void configureBlockPageUrl() throws SecureWebAdapterException {
        logger.debugFormat("[SecureWebManager][configureBlockPageUrl] - begin - block page: %s ",
                activeSecureWebConfig.getBlockPageUrl());

        // The adapter's boolean result is only logged; a false result does not stop the refresh.
        final boolean result = secureWebAdapter.setBlockPageUrl(activeSecureWebConfig.getBlockPageUrl());
        logger.debugFormat("[SecureWebManager][configureBlockPageUrl] - applied:%s and result is %s",
                activeSecureWebConfig.getBlockPageUrl(), result);

        logger.debug("[SecureWebManager][configureBlockPageUrl] - end");

    }

    private void configureUrlWhitelist() throws SecureWebAdapterException {
        logger.debugFormat("[SecureWebManager][configureUrlWhitelist] - begin context: %s", context);

        for (WebfilterUrl url : activeSecureWebConfig.getWhitelist()) {
            logger.debugFormat("[SecureWebManager][configureUrlWhitelist] - Url: %s and its flag: %s", url.getUrl(), url.isIgnoreDomain());
            // Each entry passes its own ignoreDomain flag, in the order of the stored whitelist.
            secureWebAdapter.addUrlToWhiteList(url.getUrl(), url.isIgnoreDomain());
        }

        logger.debug("[SecureWebManager][configureUrlWhitelist] - end");
    }

    private void configureCategories() throws SecureWebAdapterException {
        logger.debugFormat("[SecureWebManager][configureCategories] - begin context: %s", context);

        for (Category category : activeSecureWebConfig.getBlockedCategories()) {

            final int categoryId = category.getId();
            secureWebAdapter.addCategoryToBlockCategoryList(categoryId);
            logger.debugFormat("[SecureWebManager][configureCategories] - blockedCategory=%s", category);
        }

        logger.debug("[SecureWebManager][configureCategories] - end");
    }

    private void wipeBlockCategories() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][wipeBlockCategories] - begin");
        secureWebAdapter.wipeBlockCategories();
        logger.debug("[SecureWebManager][wipeBlockCategories] - end");
    }

    private void wipeUrlWhitelist() throws SecureWebAdapterException {
        logger.debug("[SecureWebManager][wipeUrlWhitelist] - begin");
        secureWebAdapter.wipeIgnoreList();
        logger.debug("[SecureWebManager][wipeUrlWhitelist] - end");
    }
}
