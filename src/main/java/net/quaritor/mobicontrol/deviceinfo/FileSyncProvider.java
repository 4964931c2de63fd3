/*
 * Resolves "filesync" to a string resource looked up through the Android context on each call, so
 * the text comes from the app's current resources.
 */
package net.quaritor.mobicontrol.deviceinfo;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class FileSyncProvider extends SubstitutionVariable {
	private final Context context;
	
	@Inject
	public FileSyncProvider(final Context context) {
		super("filesync");
		this.context = context;
	}

	@Override
	public String getValue() {
		return context.getString(StringResourceIds.str_eventlog_filesync);
	}
}
