/*
 * Binds ContentInfo versions to rows showing a date, a category text and a radio button checked
 * for the selected version. getView inflates a row only when no recycled view is given, and it
 * stores a VersionHolder in the row's tag so later binds skip the findViewById lookups. The holder
 * reads the selected version and the date format from its adapter.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

public class ContentVersionsAdapter extends ArrayAdapter<ContentInfo> {


    final int selectedVersion;
    final java.text.DateFormat dateFormat;

    public ContentVersionsAdapter(Context context, List<ContentInfo> objects, int selectedVersion) {
        // Resource id 0 is passed because getView inflates its own rows instead of relying on
        // ArrayAdapter's default layout.
        super(context, 0, objects);
        this.selectedVersion = selectedVersion;
        // The date format follows the device's date settings for the given context.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VersionHolder holder;
        if (null == convertView) {
            convertView = View.inflate(getContext(), LayoutIds.content_library_row_version, null);
            holder = new VersionHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (VersionHolder) convertView.getTag();
        }

        holder.apply(getItem(position));
        return convertView;
    }

    static class VersionHolder {
        final ContentVersionsAdapter adapter;
        private final TextView versionDate;
        private final TextView versionText;
        private final RadioButton selected;

        VersionHolder(ContentVersionsAdapter contentVersionsAdapter, View convertView) {
            this.adapter = contentVersionsAdapter;
            versionDate = (TextView) convertView.findViewById(ViewIds.cm_version_date);
            versionText = (TextView) convertView.findViewById(ViewIds.cm_version);
            selected = (RadioButton) convertView.findViewById(ViewIds.cm_version_selected);
        }

        void apply(ContentInfo item) {
            // The date falls back in order: modified time, then updated time, then updated date.
            // For example, modified 0 and updated 1500 shows 1500 milliseconds as a date.
            long modifiedTime = item.getModifiedTime();
            if (0 == modifiedTime) {
                modifiedTime = item.getUpdatedTime();
            }
            if (0 == modifiedTime) {
                modifiedTime = item.getUpdatedDate().getTime();
            }
            // Only the version equal to the one passed to the adapter gets its radio button
            // checked.
            selected.setChecked(item.getFileVersion() == adapter.selectedVersion);
            versionDate.setText(adapter.dateFormat.format(modifiedTime));
            versionText.setText(item.getCategory());
        }
    }
}
