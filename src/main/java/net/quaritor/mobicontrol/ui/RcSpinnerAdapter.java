/*
 * Spinner adapter over RcType items that labels each entry with getDisplayString(). All other
 * behaviour comes from BaseApiSpinnerAdapter.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import net.quaritor.mobicontrol.mdmconfig.RcType;

class RcSpinnerAdapter extends BaseApiSpinnerAdapter<RcType> {
	
	RcSpinnerAdapter(Context context, List<RcType> devApis, int resourceId)
	{
		super(context, devApis, resourceId);
	}

	@Override
	protected String getItemStringRepresentation(int pos) {
		return getItem(pos).getDisplayString();
	}
}
