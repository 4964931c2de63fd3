package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class that saves/load a list of Strings from a SharedPreference
 */
public abstract class BaseListedItemsPreference {
    private final Context context;
    private final String preference;

    /**
     * Layout: List_Count holds the size, and List_Item0 .. List_Item(n-1) hold the values. For
     * example, ["a","b"] is stored as List_Count=2, List_Item0="a", List_Item1="b".
     */
    protected static final String LIST_COUNT = "List_Count";
    protected static final String LIST_ITEM = "List_Item";

    protected BaseListedItemsPreference(@NotNull final Context context,
                                        @NotNull final String preference) {
        this.context = context;
        this.preference = preference;
    }

    /**
     * Get SharedPreferences file used.
     *
     * @return SharedPreferences used by this item
     */
    protected SharedPreferences getSharedPreferences() {
        // Every call opens the same private file by name, so all instances given the same name
        // share its contents.
        return context.getSharedPreferences(preference, Context.MODE_PRIVATE);
    }

    /**
     * Add an item String to the preference file
     *
     * @param item String to write to the preference file
     */
    public synchronized void add(@NotNull String item) {
        // Read existing items
        List<String> items = read();
        // add never stores a duplicate, so remove only needs to drop a single occurrence. A list
        // passed to write can still contain repeats.
        if (!items.contains(item)) {
            items.add(item);
            write(items);
        }
    }

    /**
     * Remove a String from the preference file
     *
     * @param item String to remove
     */
    public synchronized void remove(@NotNull String item) {
        // Read existing items
        List<String> items = read();
        // List.remove drops only the first match; the file is rewritten only if something was
        // removed.
        if (items.remove(item)) {
            // Write the updated list
            write(items);
        }
    }

    /**
     * Remove all Strings from the preference file
     */
    public synchronized void removeAll() {
        // Write an empty list
        write(new ArrayList<String>());
    }

    /**
     * Does preference file contain an item String?
     *
     * @param item String to check
     * @return true if preference file contains item String
     */
    public synchronized boolean hasItem(@NotNull String item) {
        // Get list of items on preference
        List<String> items = read();
        // Each call re-reads the whole list from preferences rather than a cached copy.
        return items.contains(item);
    }

    /**
     * Get list of items defined on preference file
     *
     * @return List of String items in preference file
     */
    @NotNull
    public synchronized List<String> read() {
        SharedPreferences preferences = getSharedPreferences();
        // A missing count reads as 0, so a fresh or cleared file yields an empty list.
        int itemCount = preferences.getInt(LIST_COUNT, 0);
        List<String> items = new ArrayList<String>(itemCount);

        for (int i = 0; i < itemCount; i++) {
            // An item key missing under the stored count reads back as an empty string.
            String item = preferences.getString(LIST_ITEM + String.valueOf(i), "");
            items.add(item);
        }

        return items;
    }

    /**
     * Write a list of items to the preference file
     * Caution, this overwrites existing items
     *
     * @param items List of items
     */
    public synchronized void write(@Nullable List<String> items) {
        SharedPreferences.Editor e = getSharedPreferences().edit();

        // Clear existing items first
        e.clear();

        // Then add new editor changes
        if (items != null && !items.isEmpty()) {
            int i = 0;
            e.putInt(LIST_COUNT, items.size());
            // Add items
            for (String item : items) {
                // Write items
                e.putString(LIST_ITEM + String.valueOf(i++), item);
            }
        }

        // commit() writes synchronously, so the next read sees the new list.
        e.commit();
    }

}
