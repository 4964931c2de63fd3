/*
 * Shows every stored setting as a sorted, tappable list of "section.key = value" lines, and opens
 * an edit dialog for the line that was tapped. The list is built once in onCreate from the
 * injected settings storage, and the adapter is told to redraw when the edit dialog closes.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.resources2.ColorResources;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

public class DatabaseActivity extends Activity {
    /**
     * Holds the text lines in display order; showEditField reads the tapped line from it by
     * position.
     */
    ArrayAdapter<String> arrayAdapter;
    @Inject
    private SettingsStorage storage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the list is built, because that step reads the injected storage.
        BaseApplication.getInjector().injectMembers(this);
        setContentView(LayoutIds.log);
        setListViewOnLongClick();
    }

    private void setListViewOnLongClick() {
        ListView listview = (ListView) findViewById(ViewIds.listviewLog);

        // Despite the method name, a normal tap (item click) opens the editor.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditField(position);
            }
        });

        listview.setBackgroundColor(getResources().getColor(ColorResources.translucentblue));
        // A fully transparent cache hint stops the list from painting a solid color over the
        // translucent blue background while scrolling.
        listview.setCacheColorHint(Color.argb(0, 0, 0, 0));


        ArrayList<String> list = new ArrayList<String>();

        for (SettingsSection section : storage.getSections()) {
            for (String key : section.getKeys()) {
                // A value with no string form is shown as empty; for example, key "id" in section
                // "agent" with no string value becomes "agent.id = ".
                list.add(section.getName() + "." + key + " = " + section.getValue(key).getString().or(""));
            }
        }

        String[] items = new String[list.size()];
        // Sorted as plain strings, so lines group by section name and then by key.
        Collections.sort(list);
        items = list.toArray(items);

        arrayAdapter = new ArrayAdapter<String>(this, LayoutIds.debug_database_list_item, items);

        listview.setAdapter(arrayAdapter);
    }

    final void showEditField(int position) {
        String entry = arrayAdapter.getItem(position);
        // The dialog gets the full display line, not a separate section and key.
        EditSettingsDialog dialog = new EditSettingsDialog(this, entry, storage);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                arrayAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();

    }
}
