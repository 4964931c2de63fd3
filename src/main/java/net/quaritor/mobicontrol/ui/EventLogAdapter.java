package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.EventType;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

/**
 * Event log entries grouped by day (the group key is the start of the day in milliseconds), the
 * newest day first; each row is a {@code log_event} with the type icon, the time and the text.
 */
public class EventLogAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<Long> days = new ArrayList<>();
    private Map<Long, List<EventMessage>> items;

    public EventLogAdapter(final Context context, final Map<Long, List<EventMessage>> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * Keeps the map as given and rebuilds the sorted day list, so group 0 is the newest day. Every
     * key must map to a non-null list, or getChildrenCount and getChild throw.
     */
    public final void setItems(final Map<Long, List<EventMessage>> items) {
        this.items = items;
        days.clear();
        days.addAll(items.keySet());
        Collections.sort(days, Collections.<Long>reverseOrder());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return items.get(days.get(groupPosition)).size();
    }

    @Override
    public Long getGroup(final int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public EventMessage getChild(final int groupPosition, final int childPosition) {
        return items.get(days.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // The day start doubles as the group id; ids are declared unstable, so nothing relies on
        // them across changes.
        return days.get(groupPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Position-based ids shift when the items change, which is why hasStableIds is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutIds.device_configuration_list_section, parent, false);
        final long day = days.get(groupPosition);
        final String title;
        if (DateUtils.isToday(day)) {
            title = context.getString(StringResourceIds.today);
        } else if (DateUtils.isToday(day + DateUtils.DAY_IN_MILLIS)) {
            title = context.getString(StringResourceIds.yesterday);
        } else {
            // Older days show the date with the year, in the platform's locale format.
            title = DateUtils.formatDateTime(context, day, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        ((TextView) view.findViewById(ViewIds.title)).setText(title);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             final View convertView, final ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutIds.log_event, parent, false);
        final EventMessage message = getChild(groupPosition, childPosition);
        ((ImageView) view.findViewById(ViewIds.event_log_icon)).setImageResource(iconFor(message.getType()));
        ((TextView) view.findViewById(ViewIds.text_view_time)).setText(message.getFormattedTime());
        ((TextView) view.findViewById(ViewIds.text_view_message)).setText(message.getText());
        return view;
    }

    /**
     * Anything other than error or warning, null included, gets the info icon.
     */
    private static int iconFor(final EventType type) {
        if (type == EventType.EVENT_LOG_ERROR) {
            return DrawableIds.icon_evenlog_error;
        }
        if (type == EventType.EVENT_LOG_WARNING) {
            return DrawableIds.icon_evenlog_warning;
        }
        return DrawableIds.icon_evenlog_info;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return false;
    }
}
