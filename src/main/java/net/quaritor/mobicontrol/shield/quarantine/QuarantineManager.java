/*
 * Wraps the engine's static Quarantine API. It starts quarantine and restore for single items
 * using the injected Context, and looks up quarantined items by type, by package name or by
 * original file path. Each lookup first refreshes the engine's list, then scans it by index with a
 * predicate, returning either the first match or every match. Clearing is passed straight to the
 * engine.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundType;
import com.obdator.engine.Quarantine;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;
import com.obdator.engine.RestoreDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.quaritor.mobicontrol.util.Preconditions2.checkNotNull;

public class QuarantineManager {

    private final Context context;

    @Inject
    public QuarantineManager(Context context) {
        // Rejects a null context when the object is built rather than later inside engine calls
        // that use it.
        checkNotNull(context, "context parameter can't be null.");
        this.context = context;

    }

    protected void startQuarantine(MalwareFoundItem malwareFoundItem, QuarantineDelegate delegate) {
        // The engine call takes a list, so the single item is wrapped in a one-element list.
        // Progress and results come back through the delegate.
        Quarantine.startQuarantine(this.context, delegate, Arrays.asList(malwareFoundItem));
    }

    protected void startRestore(QuarantineItem quarantineItem, RestoreDelegate delegate) {
        // Same single-item wrapping as startQuarantine; the outcome is reported through the
        // RestoreDelegate.
        Quarantine.startRestore(this.context, delegate, Arrays.asList(quarantineItem));
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected List<QuarantineItem> findApplications() {
        // Returns every installed-app entry after a refresh, or an empty list when there is none.
        return findAll(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(final QuarantineItem input) {
                return input.getMalwareFoundType() == MalwareFoundType.InstalledApp;
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected List<QuarantineItem> findFiles() {
        return findAll(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(final QuarantineItem input) {
                return input.getMalwareFoundType() == MalwareFoundType.File;
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected QuarantineItem findApplication(final String applicationPackage) {
        return find(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(final QuarantineItem input) {
                return input.getMalwareFoundType() == MalwareFoundType.InstalledApp
                        && input.getPackageName().equals(applicationPackage);
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected QuarantineItem findFile(final String originalFilePath) {
        return find(new Predicate<QuarantineItem>() {
            @Override
            public boolean apply(final QuarantineItem input) {
                return input.getMalwareFoundType() == MalwareFoundType.File
                        && input.getOriginalFilePath().equals(originalFilePath);
            }
        });
    }

    protected void clear() {
        Quarantine.clear();
    }

    /**
     * Refreshing before the scan makes the result reflect the engine's current contents. Returns
     * the first match in index order, or null.
     */
    private static QuarantineItem find(Predicate<QuarantineItem> predicate) {
        Quarantine.refresh();

        // Size is read on every pass of the loop, so the scan follows the count the engine reports
        // at that moment.
        for (int i = 0; i < Quarantine.size(); ++i) {
            final QuarantineItem qi = Quarantine.get(i);

            if (predicate.apply(qi)) {
                return qi;
            }
        }

        return null;
    }

    private static List<QuarantineItem> findAll(Predicate<QuarantineItem> predicate) {
        Quarantine.refresh();

        // Returns an empty list, never null, when nothing matches. Matches keep the engine's index
        // order.
        final List<QuarantineItem> result = new ArrayList<>();

        for (int i = 0; i < Quarantine.size(); ++i) {
            final QuarantineItem qi = Quarantine.get(i);

            if (predicate.apply(qi)) {
                result.add(qi);
            }
        }

        return result;
    }
}
