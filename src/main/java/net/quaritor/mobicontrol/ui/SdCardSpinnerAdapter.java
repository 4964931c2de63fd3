/*
 * Drives a spinner that both shows the state of one SD card mount and lets the user pick an
 * action, which a separate button applies. The constructor chooses the mount, installs itself as
 * the spinner's adapter, the button's click listener and the manager's state listener, then
 * schedules a first refresh. Row text comes from two string arrays indexed by spinner position.
 * The row whose position equals the mount's current state ordinal uses the active template and the
 * others use the plain one, each formatted with the mount point. State changes and unknown
 * selections go through updateSpinner, which posts the refresh to the handler.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.resources2.ListResources;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.MountState;
import net.quaritor.mobicontrol.sdcard.SdCardStateListener;
import net.quaritor.mobicontrol.sdcard.SdCardMount;

/**
 * One object serves as adapter, click listener and state listener, and the spinner position is
 * used both as a display index and as an action index.
 */
public class SdCardSpinnerAdapter implements View.OnClickListener, SpinnerAdapter, SdCardStateListener {

    /**
     * State for the spinner.
     */
    enum SpinerState {
        SPINNER_UNKNOWN,
        SPINNER_REMOVED,
        SPINNER_UNMOUNTED,
        SPINNER_MOUNTED,
        SPINNER_USB_SHARED,
        SPINNER_USB_DISABLE,
        SPINNER_FORMAT;

        private static SpinerState[] states;

        /**
         * Positions follow declaration order, so 3 gives SPINNER_MOUNTED and 5 gives
         * SPINNER_USB_DISABLE; values() is cached on the first call so later lookups reuse one
         * array.
         */
        public static SpinerState fromInt(final Integer position) {
            if (states == null) {
                states = values();
            }

            // positions outside the known states map to SPINNER_UNKNOWN
            return position >= 0 && position < states.length ? states[position] : SPINNER_UNKNOWN;
        }
    }

    private final Activity activity;

    private final SdCardManager sdCardManager;

    /**
     * Chosen once in the constructor; null when no mounts were listed or listing threw, and then
     * the state reads as unknown and the mount point as an empty string.
     */
    private final SdCardMount sdCardMount;

    final Spinner spinner;

    /**
     * Plain row templates, one per spinner position; getCount, getItem and isEmpty read this
     * array, so its length sets the number of rows.
     */
    private final String[] sdCardStates;

    /**
     * Used only for the row whose position equals the mount's current state ordinal, indexed by
     * the same positions as sdCardStates.
     */
    private final String[] sdCardActiveStates;

    private final Logger logger;

    /**
     * Created in the constructor, so posted refreshes run on the looper of the thread that built
     * the adapter.
     */
    private final Handler handler;

    SdCardSpinnerAdapter(final Activity activity, final int spinnerId, final int buttonId,
                         final SdCardManager sdCardManager, final Logger logger) {
        this.activity = activity;
        spinner = (Spinner) activity.findViewById(spinnerId);
        this.sdCardManager = sdCardManager;
        Preconditions2.checkNotNull(this.sdCardManager, "SDCardManager should never be null");
        handler = new Handler();

        this.logger = logger;
        sdCardStates = activity.getResources().getStringArray(ListResources.sdCardStates);
        sdCardActiveStates = activity.getResources().getStringArray(ListResources.sdCardActiveStates);
        spinner.setAdapter(this);

        // Button that applies the selected spinner state
        final Button enableConfigButton = (Button) this.activity.findViewById(buttonId);
        enableConfigButton.setOnClickListener(this);
        SdCardMount selectedMount = null;

        try {
            final List<SdCardMount> mounts = sdCardManager.getMounts();
            // Each removable mount overwrites the previous choice, so the last removable mount in
            // the list is kept.
            for (SdCardMount mount : mounts) {
                if (mount.isRemovable()) {
                    selectedMount = mount;
                }
            }

            // let's try to have a partition selected even if it's not removable
            if (selectedMount == null && !mounts.isEmpty()) {
                selectedMount = mounts.get(0);
            }

            // update the spinner when the SD state changes
            sdCardManager.addStateListener(this);
        } catch (final SdCardException e) {
            // If getMounts throws, selectedMount stays null; if only registration throws, the
            // mount found is kept but no state callbacks will arrive.
            logger.error("Could not add SD card listener", e);
        }

        sdCardMount = selectedMount;
        // The refresh is posted, not run inline, so the selection is set after construction has
        // finished.
        updateSpinner();
    }

    private void showPopup(final String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The MountState ordinal is used directly as a spinner position; with no mount, or when
     * reading the state throws, it falls back to the SD_CARD_UNKNOWN ordinal, and the failure case
     * also shows a toast.
     */
    final int getIdFromSdCard() {
        MountState mountState = MountState.SD_CARD_UNKNOWN;
        if (sdCardMount != null) {
            try {
                mountState = sdCardMount.getState();
            } catch (final SdCardException e) {
                logger.error("Could not get SD card state", e);
                showPopup("Could not get SD card state");
            }
        }

        return mountState.ordinal();
    }

    private boolean isUsbShared() {
        boolean usbShared = false;

        if (this.sdCardManager != null) {
            try {
                // The manager's isReady result decides the shared marker; an exception or a null
                // manager both count as false.
                usbShared = this.sdCardManager.isReady();
            } catch (final SdCardException e) {
            }
        }

        return usbShared;
    }

    private String getMountPoint() {
        return sdCardMount != null ? sdCardMount.getMountPoint().getPath() : "";
    }

    /**
     * Example: if the mount state ordinal is 3 and position is 3, the template at index 3 of the
     * active array is used, with " <Shared>" appended when isUsbShared is true; position 4 would
     * use the plain template at index 4. Either way the mount state is read again on each call.
     */
    final void updateTextView(final TextView textView, final int position) {
        String template;
        if (position == getIdFromSdCard()) {
            template = sdCardActiveStates[position];
            if (isUsbShared()) {
                template += " <Shared>";
            }
        } else {
            template = sdCardStates[position];
        }

        textView.setText(String.format(template, getMountPoint()));
    }

    private void updateSpinner() {
        // Posting lets state callbacks from any thread update the spinner on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int position = getIdFromSdCard();
                spinner.setSelection(position);
                // The selected view's text is rewritten so the active template reflects the state
                // just read; a null or non-TextView selected view is skipped.
                final View selectedView = spinner.getSelectedView();
                if (selectedView instanceof TextView) {
                    final TextView textView = (TextView) selectedView;
                    updateTextView(textView, position);
                }
            }
        });
    }

    /**
     * Each action helper below logs and shows a toast on SdCardException, and none refreshes the
     * spinner itself; the new state is shown when the state listener fires.
     */
    private void mountSdCard() {
        try {
            sdCardMount.mount();
        } catch (final SdCardException e) {
            logger.error("Could not mount SD card", e);
            showPopup("Could not mount SD Card");
        }
    }

    private void unmountSdCard() {
        try {
            sdCardMount.unmount(true);
        } catch (final SdCardException e) {
            logger.error("Could not unmount SD card", e);
            showPopup("Could not unmount SD Card");
        }
    }

    private void enableShareSdCard() {
        try {
            sdCardManager.start();
        } catch (final SdCardException e) {
            logger.error("Could not enable SD card USB share", e);
            showPopup("Could not enable SD Card USB share");
        }
    }

    private void disableShareSdCard() {
        try {
            sdCardManager.stop();
        } catch (final SdCardException e) {
            logger.error("Could not disable SD card USB share", e);
            showPopup("Could not disable SD Card USB share");
        }
    }

    private void formatSdCard() {
        try {
            sdCardMount.format();
        } catch (final SdCardException e) {
            logger.error("Could not format SD card", e);
            showPopup("Could not format SD Card");
        }
    }

    private void makeSafeSdCard() {
        try {
            sdCardManager.release();
        } catch (final SdCardException e) {
            logger.error("Could not make SD card safe to remove", e);
            showPopup("Could not make SD card safe to remove");
        }
    }

    @Override
    public void onClick(final View v) {
        // Item ids equal positions (see getItemId), so id 2 maps to SPINNER_UNMOUNTED and runs
        // unmountSdCard.
        final int id = (int) spinner.getSelectedItemId();
        if (sdCardManager != null) {
            switch (SpinerState.fromInt(id)) {
                case SPINNER_REMOVED:
                    makeSafeSdCard();
                    break;

                case SPINNER_UNMOUNTED:
                    unmountSdCard();
                    break;

                case SPINNER_MOUNTED:
                    mountSdCard();
                    break;

                case SPINNER_USB_SHARED:
                    enableShareSdCard();
                    break;

                case SPINNER_USB_DISABLE:
                    disableShareSdCard();
                    break;

                case SPINNER_FORMAT:
                    formatSdCard();
                    break;

                // Position 0 (SPINNER_UNKNOWN) or any out-of-range id performs no action and only
                // resyncs the spinner to the real state.
                default:
                    // unknown case:
                    updateSpinner();
                    break;
            }
        }
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Dropdown rows share the collapsed view's rendering, so the active template also marks
        // the current state in the open list.
        return getView(position, convertView, parent);
    }

    /**
     * No observers are kept, so the spinner is never told the data changed; the row text is
     * refreshed through updateSpinner and getView instead.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        // don't care
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        // don't care
    }

    @Override
    public int getCount() {
        return sdCardStates.length;
    }

    @Override
    public Object getItem(final int position) {
        return sdCardStates[position];
    }

    @Override
    public long getItemId(final int position) {
        // onClick relies on ids being positions to map the selection to a SpinerState.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // treat the strings as constants
        return true;
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BC_UNCONFIRMED_CAST")
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView textView;
        // A recycled view only has its text rewritten. New rows are inflated from the spinner item
        // layout with no parent, and the cast needs that layout's root to be a TextView.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(activity);
            textView = (TextView) layoutInflater.inflate(LayoutIds.spinner_item, null);
        } else {
            textView = (TextView) convertView;
        }

        updateTextView(textView, position);

        return textView;
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row is a TextView from the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return sdCardStates.length == 0;
    }

    @Override
    public void onSdCardStateChanged(final SdCardMount sdCardMount, final MountState oldState, final MountState newState) {
        // Any state change triggers a full refresh; the arguments are ignored and the state is
        // read again from the chosen mount.
        updateSpinner();
    }
}
