/*
 * Holds the catalog's app entries and produces filtered, sorted views of them. setApps stores the
 * list, counts the consumer-type apps and sorts the list by name in place. getSortedApps applies
 * the shared AppFilter and sorts the result by the chosen order. The filter's consumer toggle,
 * search text and flags stay set between calls.
 */
package net.quaritor.mobicontrol.appcatalog;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

public class AppCatalogList {

    public static final String EMPTY_STRING = "";

    private List<AppEntry> apps;
    private int consumerCount;
    /**
     * Starts as consumer-only, with all four flags set and an empty search text.
     */
    final AppFilter filter;

    public AppCatalogList() {
        apps = new ArrayList<AppEntry>();
        consumerCount = 0;
        filter = new AppFilter(true, AppFilter.FLAG_ALL, EMPTY_STRING);
    }

    /**
     * The list is kept by reference and sorted in place, so the caller's list is reordered and
     * later changes to it show through. consumerCount is recomputed only here.
     */
    public void setApps(final List<AppEntry> apps) {
        this.apps = apps;
        int tempConsumerCount = 0;
        for (AppEntry app : this.apps) {
            tempConsumerCount = app.isConsumerType() ? tempConsumerCount + 1 : tempConsumerCount;
        }
        this.consumerCount = tempConsumerCount;

        Collections.sort(this.apps, SortOrder.SORT_BY_NAME);

    }

    public List<AppEntry> getApps() {
        return this.apps;
    }

    public void setSearchText(final String text) {
        filter.setSearchText(text);
    }

    public List<AppEntry> getSortedApps(final int sortOrderInt, final int flags) {
        filter.setFlags(flags);

        final List<AppEntry> filteredAppList =
                FluentList.fromCollection(apps).filter(new Transformer<Boolean, AppEntry>() {
                    @Override
                    public Boolean transform(final AppEntry entry) {
                        return filter.matches(entry);
                    }
                }).toList();

        // sortOrderInt is read as a SortOrder ordinal; for example, 0 selects the first declared
        // constant.
        final SortOrder sortOrder = SortOrder.values()[sortOrderInt];
        Collections.sort(filteredAppList, sortOrder);

        return filteredAppList;
    }

    public void toggleFilter() {
        this.filter.toggleConsumerOnly();
    }

    public boolean isFiltering() {
        return this.filter.isConsumerOnly();
    }

    public int getConsumerCount() {
        return consumerCount;
    }

    /**
     * Derived from the current list size and the consumer count computed at the last setApps.
     */
    public int getNonConsumerCount() {
        return apps.size() - consumerCount;
    }

    /**
     * A linear scan that returns the first entry whose appId equals the argument.
     */
    public Optional<AppEntry> findAppById(@NotNull final String appId) {
        for (final AppEntry app : getApps()) {
            if (appId.equals(app.getAppId())) {
                return Optional.of(app);
            }
        }
        return Optional.absent();
    }
}
