/*
 * Decides whether a content item passes a set of bit flags and tag names. matches treats every
 * enabled condition and every listed tag as an alternative, so meeting any one of them is enough.
 */
package net.quaritor.mobicontrol.contentmgmt;

import java.util.Set;

import net.quaritor.mobicontrol.util.Preconditions2;

public class ContentFilter {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_UNAVAILABLE = 1;
    public static final int FLAG_EXPIRING = 2;
    public static final int FLAG_UNTAGGED = 4;
    /**
     * FLAG_ALL is 7, the three condition bits combined. Each flag is tested as its own bit, so
     * FLAG_UNAVAILABLE | FLAG_EXPIRING (3) turns on both of those checks.
     */
    public static final int FLAG_ALL = FLAG_UNAVAILABLE | FLAG_EXPIRING | FLAG_UNTAGGED;

    private final int flags;
    private final Set<String> tags;

    public ContentFilter(int flags, Set<String> tags) {
        Preconditions2.checkNotNull(tags);
        this.flags = flags;
        this.tags = tags;
    }

    /**
     * Any one matching rule is enough, and no rule ever resets the result to false. Folders
     * always match.
     */
    public boolean matches(ContentInfo item) {
        boolean result = false;

        if (isUnfiltered()) {
            result = true;
        }

        if (item.isFolder()) {
            result = true;
        }

        if (isUnavailableFlag() && item.isUnavailable()) {
            result = true;
        }

        if (isExpiringFlag() && item.isExpiringSoon()) {
            result = true;
        }

        // With the untagged flag set and an item without tags, the item matches here and the tag
        // loop is skipped. Otherwise each item tag is looked up in the filter's set: a filter with
        // tags {news} matches an item tagged [news, hr].
        if (isUntaggedFlag() && item.getTags().size() == 0) {
            result = true;
        } else {
            for (String tag : item.getTags()) {
                if (tags.contains(tag)) {
                    result = true;
                }
            }
        }

        return result;
    }

    private boolean isUntaggedFlag() {
        return (flags & FLAG_UNTAGGED) == FLAG_UNTAGGED;
    }

    private boolean isExpiringFlag() {
        return (flags & FLAG_EXPIRING) == FLAG_EXPIRING;
    }

    private boolean isUnavailableFlag() {
        return (flags & FLAG_UNAVAILABLE) == FLAG_UNAVAILABLE;
    }

    private boolean isUnfiltered() {
        // Only zero flags together with an empty tag set count as unfiltered; any flag or any tag
        // makes matching selective.
        return flags == FLAG_NONE && tags.isEmpty();
    }
}
