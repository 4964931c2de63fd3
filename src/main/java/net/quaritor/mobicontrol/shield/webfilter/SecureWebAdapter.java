/*
 * Wraps the secure-web client library for the web filter. It registers and unregisters callbacks,
 * sets the block page URL, blocks categories by id, adds URLs to the ignored list that serves as a
 * whitelist, and clears both lists. Registration calls are posted to the injected Handler and run
 * later. The other methods call the library right away and turn list lookup failures into
 * SecureWebAdapterException.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;
import com.obdator.secureweb.client.CallbacksSecureWeb;
import com.obdator.secureweb.client.CategoryList;
import com.obdator.secureweb.client.IgnoredUrlList;
import com.obdator.secureweb.client.SecureWeb;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.annotation.Injected;

public class SecureWebAdapter {

    /**
     * Every category blocked through this adapter gets this same confidence value.
     */
    public static final int BLOCK_CONFIDENCE = 50;
    private final Handler handler;
    final Context context;
    final Logger logger;

    @Inject
    public SecureWebAdapter(final Context context, @Injected final Handler handler, final Logger logger) {
        this.context = context;
        this.handler = handler;
        this.logger = logger;
    }

    public void registerSecureWeb(final CallbacksSecureWeb callBacksSecureWeb) {
        logger.debugFormat("[SecureWebAdapter][registerSecureWeb] - being - callBacksSecureWeb: %s", callBacksSecureWeb);
        // Registration runs on the Handler's thread after this method has returned, so the end log
        // can come first. A RuntimeException there is only logged and never reaches the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SecureWeb.register(context, callBacksSecureWeb);
                } catch (RuntimeException e) {
                    logger.error("[SecureWebAdapter][registerSecureWeb]$[run] - registration of callback failed.", e);
                }
            }
        });
        logger.debug("[SecureWebAdapter][registerSecureWeb] - end");
    }

    public void unRegisterSecureWeb() {
        logger.debug("[SecureWebAdapter][unRegisterSecureWeb] - begin");
        // Same pattern as registration: the call is queued on the Handler and failures are only
        // logged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SecureWeb.unRegister(context);
                } catch (RuntimeException e) {
                    logger.error("[SecureWebAdapter][registerSecureWeb]$[run] - un-registration of callback failed.", e);
                }
            }
        });
        logger.debug("[SecureWebAdapter][unRegisterSecureWeb] - end");
    }

    public boolean setBlockPageUrl(final String blockPage) throws SecureWebAdapterException {
        try {
            // Returns the library's own boolean result; a RuntimeException becomes
            // SecureWebAdapterException.
            return SecureWeb.getPreferences(context).setBlockUrl(blockPage);
        } catch (RuntimeException e) {
            throw new SecureWebAdapterException("Failed to set block page url.", e);
        }
    }

    public void addCategoryToBlockCategoryList(final int categoryId) throws SecureWebAdapterException {
        final CategoryList categoryList = getCategoryList();
        // Takes a raw category id, such as one from Category.getId. Only a failed list lookup is
        // wrapped; a RuntimeException from update itself propagates as is.
        categoryList.update(categoryId, true, BLOCK_CONFIDENCE);
    }

    public boolean addUrlToWhiteList(final String url, final boolean wildCard) throws SecureWebAdapterException {
        final IgnoredUrlList ignoredUrlList = getIgnoredUrlList();
        // The ignored-URL list acts as the whitelist. wildCard is passed through and insert's
        // boolean result is returned unchanged.
        return ignoredUrlList.insert(url, wildCard);
    }

    public void wipeIgnoreList() throws SecureWebAdapterException {
        final IgnoredUrlList ignoredUrlList = getIgnoredUrlList();
        // Entries are deleted by their id, from the end backwards. Deleting position 0 first would
        // shift the later entries down, and a forward loop would skip some.
        for (int count = ignoredUrlList.size() - 1; count >= 0; count--) {
            ignoredUrlList.delete(ignoredUrlList.get(count).getIndex());
        }
    }

    public void wipeBlockCategories() throws SecureWebAdapterException {
        final CategoryList categoryList = getCategoryList();
        // This walks positions 0 through size-1 and unblocks the category id found at each
        // position. Confidence is set to 0.
        for (int count = 0; count < categoryList.size(); count++) {
            categoryList.update(categoryList.get(count).getIndex(), false, 0);
        }
    }

    private IgnoredUrlList getIgnoredUrlList() throws SecureWebAdapterException {
        try {
            final IgnoredUrlList ignoredUrlList = SecureWeb.getIgnoredUrlList(context);
            // A null list and a RuntimeException are both reported as SecureWebAdapterException,
            // so callers handle a single exception type.
            if (ignoredUrlList == null) {
                throw new SecureWebAdapterException("Lookup of ignore url list failed.");
            }
            return ignoredUrlList;
        } catch (RuntimeException e) {
            throw new SecureWebAdapterException("Lookup of ignore url list failed.", e);
        }
    }

    private CategoryList getCategoryList() throws SecureWebAdapterException {
        try {
            final CategoryList categoryList = SecureWeb.getCategoryList(context);
            // Same two failure paths as the ignored-URL lookup.
            if (categoryList == null) {
                throw new SecureWebAdapterException("Lookup of category list failed.");
            }
            return categoryList;
        } catch (RuntimeException e) {
            throw new SecureWebAdapterException("Lookup of category list failed.", e);
        }
    }
}
