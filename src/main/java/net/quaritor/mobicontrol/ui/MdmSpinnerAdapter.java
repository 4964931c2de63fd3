/*
 * Adapts a list of KnownMdm entries for a spinner, labelling each row with that entry's toString
 * value.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.mdmconfig.KnownMdm;

class MdmSpinnerAdapter extends BaseApiSpinnerAdapter<KnownMdm> {
    MdmSpinnerAdapter(final Context context, final List<KnownMdm> aObjects, final int textViewResourceId) {
        super(context, aObjects, textViewResourceId);
    }

    @Override
    protected String getItemStringRepresentation(final int position) {
        return getItem(position).toString();
    }
}
