/*
 * A titled list row with a value text and an optional click listener. The value can be updated
 * before or after inflate, and inflate shows the stored value. A null listener makes the row
 * unclickable and turns both click callbacks into no-ops.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.views.Item;

public class DeviceConfigItem extends Item {
    private final DeviceConfigClickListener deviceConfigClickListener;
    private String value;
    /**
     * Null until inflate runs, and set again on every inflate to the new view's text view.
     */
    private TextView valueTextView;

    public DeviceConfigItem(final String title, final String value, final DeviceConfigClickListener deviceConfigClickListener) {
        super(title);

        this.value = value;
        this.deviceConfigClickListener = deviceConfigClickListener;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    public View inflate(final LayoutInflater inflater) {
        final View view = inflater.inflate(LayoutIds.device_configuration_list_item, null);
        final TextView title = (TextView) view.findViewById(ViewIds.title);
        valueTextView = (TextView) view.findViewById(ViewIds.itemValue);
        title.setText(getTitle());
        // Goes through updateValue so that subclasses overriding it, such as the colored items,
        // also style the value on inflate.
        updateValue(value);

        // Without a listener the row takes neither clicks nor focus, matching isClickable
        // returning false.
        if (deviceConfigClickListener == null) {
            view.setClickable(false);
            view.setFocusable(false);
        }

        return view;
    }

    /**
     * Stores the value even before inflate, so the next inflate shows it.
     */
    public void updateValue(final String value) {
        this.value = value;
        if (valueTextView != null) {
            valueTextView.setText(value);
        }
    }

    // =================================================================================================
    // Events
    // =================================================================================================

    @Override
    public void onClick() {
        if (deviceConfigClickListener != null) {
            deviceConfigClickListener.onClick();
        }
    }

    @Override
    public boolean onLongClick() {
        if (deviceConfigClickListener != null) {
            return deviceConfigClickListener.onLongClick();
        }

        return false;
    }

    @Override
    public boolean isClickable() {
        return deviceConfigClickListener != null;
    }

    protected String getValue() {
        return value;
    }
}
