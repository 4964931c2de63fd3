package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the debug screen: each row is the given TextView layout showing the text that
 * the subclass gives for the item.
 */
abstract class BaseApiSpinnerAdapter<T> extends ArrayAdapter<T> {

    BaseApiSpinnerAdapter(final Context context, final List<T> objects, final int textViewResourceId) {
        // With no field id, ArrayAdapter expects the row layout's root view to be a TextView.
        super(context, textViewResourceId, objects);
    }

    protected abstract String getItemStringRepresentation(int position);

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The cast relies on that TextView root layout.
        final TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the toString text that ArrayAdapter has already set.
        view.setText(getItemStringRepresentation(position));
        return view;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // The drop-down rows show the same text as the closed spinner.
        view.setText(getItemStringRepresentation(position));
        return view;
    }
}
