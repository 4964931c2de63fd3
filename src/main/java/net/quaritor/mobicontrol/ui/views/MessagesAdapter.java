/*
 * Shows messages as rows of trimmed text plus a date label. Each row is inflated once and keeps
 * its MessageHolder in the view tag, so recycled rows skip the view lookups.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;

import org.joda.time.DateMidnight;

public class MessagesAdapter extends ArrayAdapter<MessageEntryItem> {

    public MessagesAdapter(Context context, List<MessageEntryItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        MessageHolder holder;
        View view = convertView;

        if (view == null) {
            view = View.inflate(getContext(), LayoutIds.message_list_item, null);
            holder = new MessageHolder(view);
            view.setTag(holder);
        } else {
            holder = (MessageHolder) view.getTag();
        }

        // The holder is refilled on every call, because a recycled row may still show an earlier
        // item's content.
        MessageEntryItem messageEntryItem = getItem(position);
        holder.apply(messageEntryItem);

        return view;
    }

    private final class MessageHolder {

        private final TextView messageText;
        private final TextView messageDate;

        private MessageHolder(final View view) {
            messageText = (TextView) view.findViewById(ViewIds.message_text);
            messageDate = (TextView) view.findViewById(ViewIds.message_date);
        }

        void apply(final MessageEntryItem messageEntryItem) {
            messageText.setText(messageEntryItem.getText().trim());
            messageDate.setText(getViewableDate(messageEntryItem.getDate()));
        }

        /**
         * Compares the midnight of today with the midnight of the message date, both in the
         * default time zone. A message at 23:50 the day before shows "yesterday". One from two
         * days back, or any future date, is shown in the locale's short date format.
         */
        String getViewableDate(final Date date) {
            DateMidnight today = new DateMidnight();
            DateMidnight compareDate = new DateMidnight(date.getTime());

            if (today.compareTo(compareDate) == 0) {
                return getContext().getString(StringResourceIds.today);
            } else if (today.minusDays(1).compareTo(compareDate) == 0) {
                return getContext().getString(StringResourceIds.yesterday);
            } else {
                return DateFormat.getDateFormat(getContext()).format(date);
            }
        }
    }
}
