package net.quaritor.mobicontrol.ui.wifi;

import android.view.View;
import android.widget.LinearLayout;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.wifi.WifiSettings;
import net.quaritor.mobicontrol.wifi.WifiSettingsBuilder;

/**
 * SecurityView is a base class for view layouts, that will handle layout for a
 * {@link net.quaritor.mobicontrol.wifi.WifiSettings}.
 */
public abstract class SecurityDetailsView {
    private final LinearLayout parentView;
    private final ModificationListener listener;

    /**
     * Constructor with listener and panel behaviour.
     *
     * @param parentView parent view which will handles all layouts and manipulations with inner views.
     * @param listener listener which will receive all modification events.
     */
    public SecurityDetailsView(final LinearLayout parentView, final ModificationListener listener) {
        // Both arguments are required, so the null check in notifyModification never fails while
        // the constructor holds.
        Preconditions2.checkNotNull(listener, "listener parameter can't be null.");
        Preconditions2.checkNotNull(parentView, "parent parameter can't be null.");
        this.parentView = parentView;
        this.listener = listener;
    }

    /**
     * Method initialize all inner views with UI values.<br/> In most cases this methods will delegate all
     * initialization process to the {@link #updateUi(net.quaritor.mobicontrol.wifi.WifiSettings)} method.
     *
     * @param wifiSettings settings which will provide all values for UI elements.
     */
    public void setWifiSettings(final WifiSettings wifiSettings) {
        updateUi(wifiSettings);
    }

    public LinearLayout getParentView() {
        return parentView;
    }

    /**
     * Hides the shared panel itself, so views sharing a parent are shown or hidden together.
     */
    public void hide() {
        this.parentView.setVisibility(View.GONE);
    }

    public void show() {
        this.parentView.setVisibility(View.VISIBLE);
    }

    /**
     * Method notifies listener component that current view have been modified.
     *
     * @param valid flag which indicate that modification process was success.
     */
    public void notifyModification(final boolean valid) {
        if (listener != null) {
            listener.onModification(valid);
        }
    }

    /**
     * Update UI information using wifi settings object.
     *
     * @param wifiSettings object which will provide values for UI.
     */
    public abstract void updateUi(final WifiSettings wifiSettings);

    /**
     * Method retrieves values from UI and updates all appropriate settings values to the builder object.
     * @param builder that will be populated with new values.
     */
    public abstract void updateWifiSettings(final WifiSettingsBuilder builder);


}
