package net.quaritor.mobicontrol.lockdown.kiosk;

import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

public class MovieLauncher extends FileHandler2 {

    public static final String MOVIE = "movie";

	/**
	 * Protected constructor to set the context
	 */
	@Inject
	protected MovieLauncher(Context context) {
		super(context);
	}

    @Override
    boolean handleUri(Uri uri) {
        // Only the scheme changes to "file", and the rest of the URI is handed to the file handler
        // as it is.
        Uri movieUri = uri.buildUpon().scheme("file").build();
        return super.handleUri(movieUri);
    }
}
