/*
 * Binds one AppEntry to a catalog list row and handles its install button. The constructor looks
 * up the row's views once, so the holder can be reused as the adapter recycles rows; fill then
 * rewrites every view for the current entry, including icon, sash and click listener. A click
 * marks non-consumer entries DOWNLOADING, refreshes the button and sends a download request for
 * the app id over the message bus through AppDownloadBroadcaster. updateInstallButton sets text,
 * background and clickability from the entry's install state and price.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.quaritor.mobicontrol.appcatalog.AppEntry;
import net.quaritor.mobicontrol.appcatalog.AppDownloadBroadcaster;
import net.quaritor.mobicontrol.appcatalog.AppInstallState;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.SashText;
import net.quaritor.mobicontrol.ui.ViewHolder;

public class AppCatalogViewHolder implements ViewHolder<AppEntry> {
    private final Context context;
    private final TextView title;
    private final TextView textViewVendor;
    private final TextView textViewVersion;
    private final TextView mandatoryView;
    private final ImageView imageView;
    private final Button button;
    private final DeviceEnvironment environment;
    private final ImageView sash;
    private final ImageView sashTextView;
    private final SashText sashText;
    final AppDownloadBroadcaster listener;

    public AppCatalogViewHolder(final Context context, final MessageBus messageBus, final DeviceEnvironment environment, final View view, final SashText sashText) {
        this.context = context;

        listener = new AppDownloadBroadcaster(messageBus);
        this.environment = environment;
        this.sashText = sashText;
        title = (TextView) view.findViewById(ViewIds.friendlyName);
        imageView = (ImageView) view.findViewById(ViewIds.cm_file_icon);
        textViewVendor = (TextView) view.findViewById(ViewIds.vendor_name);
        // Version text goes to the view with id fileName and the mandatory label to the view with
        // id version.
        textViewVersion = (TextView) view.findViewById(ViewIds.fileName);
        mandatoryView = (TextView) view.findViewById(ViewIds.version);
        button = (Button) view.findViewById(ViewIds.downloadButton);
        sash = (ImageView) view.findViewById(ViewIds.cm_notification);
        sashTextView = (ImageView) view.findViewById(ViewIds.cm_notification_text);

    }

    /**
     * The button is unclickable while the entry is installed or INSTALLING, but the disabled
     * background is used only for installed entries, so an installing entry keeps the download
     * background.
     */
    final void updateInstallButton(final AppEntry entry) {
        setAppCatalogButtonText(button, entry);
        setAppCatalogButtonColor(entry);
        if (isAppInstalled(entry) || isInstalling(entry)) {
            button.setClickable(false);
        } else {
            button.setClickable(true);
        }
    }

    private boolean isInstalling(AppEntry entry) {
        return entry.getStatus() == AppInstallState.INSTALLING;
    }

    private void setAppCatalogButtonColor(AppEntry entry) {
        button.setBackgroundResource(isAppInstalled(entry) ? DrawableIds.button_disabled : DrawableIds.download_button);
    }

    public String getName(AppEntry entry) {
        return entry.getName();
    }

    /**
     * Installed entries and free non-consumer entries show their state's message, free consumer
     * entries show Free, and paid entries show the price with two decimals, so 1.5 becomes
     * "$1.50". String.format uses the default locale, so the decimal separator may be a comma.
     */
    private void setAppCatalogButtonText(Button button, AppEntry entry) {
        if (isAppInstalled(entry)) {
            button.setText(entry.getStatus().getMsgId());
        } else if (entry.isFree()) {
            if (entry.isConsumerType()) {
                button.setText(StringResourceIds.Free);
            } else {
                button.setText(entry.getStatus().getMsgId());
            }
        } else {
            button.setText(String.format("$%.2f", entry.getPrice()));
        }
    }

    public boolean isAppInstalled(AppEntry entry) {
        return entry.isInstalled();
    }

    /**
     * Drawable.createFromPath returns null when the file is missing or cannot be decoded, and the
     * default catalog icon is used instead.
     */
    public static Drawable getIconFromFileOrDefault(final Context context, final String path) {
        Drawable drawable = Drawable.createFromPath(path);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(DrawableIds.app_cat_icon_def);
        }
        return drawable;
    }

    @Override
    public void fill(final AppEntry entry, final int position) {

        title.setText(entry.getName());
        // Each entry's icon is read from the app catalog folder, named by the entry's identity
        // key.
        final String filename = new File(environment.getAppCatalogFolder(), entry.getIdentityKey()).getPath();
        imageView.setImageDrawable(getIconFromFileOrDefault(context, filename));
        textViewVendor.setText(entry.getVendor());
        textViewVersion.setText(context.getString(StringResourceIds.app_version, entry.getVersion()));
        mandatoryView.setText(context.getString(StringResourceIds.str_app_cat_mandatory));
        mandatoryView.setVisibility(entry.isMandatory() ? View.VISIBLE : View.INVISIBLE);

        // The sash is cleared for unselected entries, since a recycled view may still hold the
        // sash of an earlier selected entry.
        if (entry.isSelected()) {
            sash.setImageResource(DrawableIds.blue_sash);
            sashTextView.setImageBitmap(sashText.getBitmap(context.getString(StringResourceIds.cm_new)));
        } else {
            sash.setImageDrawable(null);
            sashTextView.setImageDrawable(null);
        }

        // A new listener is set on every fill, so a recycled row's button acts on the entry it
        // currently shows.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                updateStatus();
                String appId = entry.getAppId();
                listener.requestDownload(appId);
            }

            // Consumer-type entries keep their state on click; only the others switch to
            // DOWNLOADING before the request is sent.
            private void updateStatus() {
                if (!entry.isConsumerType()) {
                    entry.setStatus(AppInstallState.DOWNLOADING);
                    updateInstallButton(entry);
                }
            }

        });
        // Runs after the listener is set so the button's text, background and clickability match
        // the entry's current state.
        updateInstallButton(entry);
    }
}
