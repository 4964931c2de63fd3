/*
 * Decides whether an app entry is shown. The entry's consumer type must equal consumerOnly. After
 * that, a flags value of zero accepts the entry without looking at the search text; otherwise at
 * least one selected flag must hold for the entry and the search text must match.
 */
package net.quaritor.mobicontrol.appcatalog;

public class AppFilter {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_CONFIG_URI = 1;
    public static final int FLAG_MANDATORY = 2;
    public static final int FLAG_FREE = 4;
    public static final int FLAG_PAID = 8;
    /**
     * The bitwise OR of the four flag bits, 1|2|4|8.
     */
    public static final int FLAG_ALL = 15;
    private boolean consumerOnly;
    private int flags;
    private String searchText;

    public AppFilter(final boolean consumerOnly, final int flags, final String searchText) {
        this.consumerOnly = consumerOnly;
        this.flags = flags;
        this.searchText = searchText;
    }

    public boolean matches(final AppEntry entry) {
        final boolean isMatch;

        if (matchesConsumerType(entry)) {
            if (hasNoFlags()) {
                isMatch = true;
            } else {
                boolean hasFlag = false;
                // The flags are ORed together. With FLAG_FREE|FLAG_MANDATORY (6), a paid mandatory
                // app passes and a paid optional app does not. With both FLAG_FREE and FLAG_PAID
                // set, every entry meets the flag test, so the search text alone decides.
                if ((flags & FLAG_FREE) == FLAG_FREE) {
                    hasFlag = entry.isFree();
                }

                if ((flags & FLAG_MANDATORY) == FLAG_MANDATORY) {
                    hasFlag |= entry.isMandatory();
                }

                if ((flags & FLAG_CONFIG_URI) == FLAG_CONFIG_URI) {
                    hasFlag |= entry.hasConfigurationUri();
                }

                if ((flags & FLAG_PAID) == FLAG_PAID) {
                    hasFlag |= !entry.isFree();
                }

                // The non-short-circuit & calls matchesSearch even when no flag held.
                isMatch = hasFlag & entry.matchesSearch(searchText);
            }
        } else {
            isMatch = false;
        }

        return isMatch;
    }

    private boolean hasNoFlags() {
        return flags == FLAG_NONE;
    }

    /**
     * consumerOnly true keeps only consumer apps, and false keeps only non-consumer apps rather
     * than all apps.
     */
    private boolean matchesConsumerType(final AppEntry entry) {
        return entry.isConsumerType() == consumerOnly;
    }

    public void setSearchText(final String text) {
        this.searchText = text;
    }

    public void toggleConsumerOnly() {
        this.consumerOnly = !consumerOnly;

    }

    public boolean isConsumerOnly() {
        return consumerOnly;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }
}
