/*
 * Base for features that are enforced by holding a system setting off and watching for it being
 * switched back on. Subclasses supply how to read the setting (isFeatureActive) and how to write
 * it (applyFeatureState). setFeatureState drives enforcement and, on the first enforce, records
 * the setting's prior value so that release can restore it. While enforced, a
 * SettingsPreferenceObserver is registered either on one Uri given through observeSettingUri or,
 * when none is set, on all of Settings.System and Settings.Secure. The Uri must be set before
 * registerObserver runs; changing it later does not move an existing registration.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SettingsFeatureControl extends BaseFeature {

    @SuppressWarnings("UnusedDeclaration")
    private final ThrottledToaster toaster;
    private final Context context;
	/**
	 * Holds the setting value seen when enforcement began. setFeatureState writes it only on a
	 * false-to-true transition, so a repeated enforce does not overwrite it with the forced-off
	 * value.
	 */
	private boolean storedState;
    /**
     * Prevents registering the same observer twice and unregistering one that was never
     * registered. Only registerObserver and unregisterObserver change it.
     */
    private boolean observerRegistered;

	private SettingsPreferenceObserver observer = null;
	private Uri settingUri = null;

	/**
	 * True while the feature is enforced, meaning the setting is held off. The observer reads it
	 * to decide whether to react.
	 */
	protected boolean featureEnabled;

    protected SettingsFeatureControl(@NotNull final Context context, @NotNull final SettingsStorage storage,
            @NotNull final String key, @NotNull final ThrottledToaster toaster, @NotNull final Logger logger, final boolean isContentChangeObserverIsRequired) {
    	super(storage, createKey(key), logger);
        this.context = context;
        this.toaster = toaster;
		this.storedState = false; // initial value, overwritten by setFeatureState(true)
        // Without this flag the observer stays null until initObserver runs, and until then
        // registerObserver does nothing.
        if (isContentChangeObserverIsRequired){
            observer = new SettingsPreferenceObserver(this, logger, toaster);
        }
    }

    protected abstract boolean isFeatureActive(Context context);
    protected abstract void applyFeatureState(final Context context, boolean enabled);

	protected Uri getSettingUri() {
		return settingUri;
	}

	protected void setSettingUri(final Uri preferenceUri) {
		this.settingUri = preferenceUri;
	}

	protected SettingsPreferenceObserver getObserver() {
		return observer;
	}

	/**
	 * Keeps any existing observer, including one created by the constructor, so the argument is
	 * ignored once an observer exists. A null argument yields a default observer bound to this
	 * feature.
	 */
	protected final void initObserver(@Nullable final SettingsPreferenceObserver contentObserver) {
		if(getObserver() == null) {
			observer = contentObserver == null ? new SettingsPreferenceObserver(this, getLogger(), toaster) : contentObserver;
			getLogger().debugFormat("[%s] Preference observer set to %s",  getClass().getSimpleName(), observer);
		}
	}

	protected void observeSettingUri(final Uri uri,  final SettingsPreferenceObserver contentObserver) {
		initObserver(contentObserver);
		setSettingUri(uri);
	}

    public boolean getFeatureState() {
        return featureEnabled;
    }

    /**
     * Enforcing records the current state unless already enforced, turns the setting off if it is on, then watches for
     * changes. Releasing stops watching first, so the observer does not react to the restore, then
     * writes back the recorded state only if it differs.
     */
    protected void setFeatureState(final boolean featureEnabled) throws FeatureException {
        // Example: a first enforce with the setting on stores true, writes false and registers the
        // observer. A second enforce keeps the stored true, finds the setting off and writes
        // nothing. A release then unregisters and writes true back, because the stored true
        // differs from the current false.
        final boolean wasEnabled = this.featureEnabled;
        this.featureEnabled = featureEnabled;
        if (this.featureEnabled) {
            final boolean active = isFeatureActive(getContext());
            if (!wasEnabled) {
                setStoredState(active);
            }
            if (active) {
                applyFeatureState(getContext(), false);
            }
            registerObserver();
        } else {
            unregisterObserver();
            if (getStoredState()!= isFeatureActive(getContext())) {
                applyFeatureState(getContext(), getStoredState());
            }
        }
    }

    public Context getContext() {
		return context;
	}

	protected boolean getStoredState() {
		return storedState;
	}

	protected void setStoredState(final boolean storedState) {
		this.storedState = storedState;
	}

	/**
	 * With notifyForDescendants set to true on both content roots, every System or Secure change
	 * reaches onChange, which then rechecks this feature's setting even when the change was to an
	 * unrelated setting.
	 */
	protected void registerObserver() {
        if (observer != null && !observerRegistered) {
            final ContentResolver contentResolver = context.getContentResolver();
            if (getSettingUri() == null) {
            	contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer);
            	contentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, observer);
            	getLogger().debugFormat("[%s] Observer registered as Uri global", getClass().getSimpleName());
            } else {
				registerUriObserver(contentResolver, getSettingUri());
			}
            observerRegistered = true;
		}
    }

	protected void unregisterObserver() {
        final ContentResolver contentResolver = context.getContentResolver();
        if (observer != null && observerRegistered) {
            contentResolver.unregisterContentObserver(observer);
			getLogger().debugFormat("[%s] Observer unregistered",  getClass().getSimpleName());
            observerRegistered = false;
        }
    }

	/**
	 * The query result is used only to attach the notification Uri and is then closed. A null
	 * cursor skips that step, but the observer is still registered on exactly this Uri, without
	 * descendant notifications.
	 */
	private void registerUriObserver(final ContentResolver contentResolver, final Uri uri) {
		// querying a cursor to attach the notification uri
		Cursor cursor = contentResolver.query(uri, new String[]{"name", "value"}, null, null, null);
		if (cursor != null) {
			cursor.setNotificationUri(contentResolver, uri);
		}
		contentResolver.registerContentObserver(getSettingUri(), false, observer);
		getLogger().debugFormat("[%s] Observer registered as Uri %s", getClass().getSimpleName(), getSettingUri());
		if(cursor != null) cursor.close();
	}
}
