/*
 * Shows a dialog asking the user to allow installs from unknown sources during enrollment, then
 * reports the outcome on the message bus. onCreate injects the logger and bus, registers a
 * ContentObserver on Settings.Secure.INSTALL_NON_MARKET_APPS, subscribes to the unregister
 * destination and wires the Cancel and Settings buttons. A settings change sends a start or cancel
 * message depending on the new value; Cancel or Back sends a cancel message. After a settings
 * change or a Cancel/Back press, the observer and the bus subscription are released and the
 * activity finishes; an unregister message releases them without finishing.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;

/**
 * Listens on the bus so that another component can detach this activity's observer and
 * subscription while the dialog stays open.
 */
public class UnknownMarketDialogActivity extends Activity implements MessageListener {
    @Inject
    Logger logger;

    @Inject
    MessageBus messageBus;

    private ContentObserver settingsObserver;

    private Handler handler;

    /**
     * Bus destinations subscribed in onCreate and unsubscribed in unregisterListeners; both loops
     * use this one array, so the two stay in step.
     */
    private static final String[] DESTINATIONS = {
            "net.quaritor.mobicontrol.unregister.unknown.market"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because the observer callbacks and registerListeners use the
        // injected logger and messageBus.
        BaseApplication.getInjector().injectMembers(this);
        registerSettingsContentObservers();
        registerListeners();
        setContentView(LayoutIds.unknown_market);
        Button cancelButton = (Button) this.findViewById(ViewIds.UnknownMarketCancelBtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("[UnknownMarketDialogActivity][onCreate] Cancel button selected!!");
                terminateUnknownMarket();
            }
        });
        Button unknownMarketBtn = (Button) this.findViewById(ViewIds.UnknownMarketSettingsBtn);
        unknownMarketBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("[UnknownMarketDialogActivity] start to active unknown market");
                Intent intent = new Intent();
                // Below Ice Cream Sandwich the application settings screen is opened; on later
                // versions the security settings screen is opened instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                } else {
                    intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        terminateUnknownMarket();
    }

    /**
     * Used by both the Cancel button and the Back key, so both report a cancelled enrollment
     * before the activity closes.
     */
    final void terminateUnknownMarket() {
        sendCancelMessage();
        finish();
    }

    private void registerSettingsContentObservers() {
        ContentResolver resolver = this.getContentResolver();
        settingsObserver = new ContentObserver(handler) {
            // One empty bundle is created with the observer and reused as the payload of whichever
            // message onChange sends.
            final Bundle bundle = new Bundle();

            @Override
            public void onChange(boolean selfChange) {
                // Only changes reported as not caused by this observer are acted on; a self change
                // sends nothing and leaves the observer registered.
                if (!selfChange) {
                    Message2 message;
                    // The new value is read back from the setting itself, so switching it on sends
                    // the start message and switching it off sends the cancel-enrollment message.
                    if (isUnknownMarkedOnInSetup()) {
                        logger.debugFormat("[UnknownMarketDialogActivity][registerSettingsContentObservers] - settings changed. %s", selfChange);
                        message = new Message2("net.quaritor.mobicontrol.unknown.market.selected", "start", bundle);
                    } else {
                        message = new Message2("net.quaritor.mobicontrol.cancel_ENROLLMENT", "failed", bundle);
                    }
                    try {
                        messageBus.send(message);
                    } catch (MessageBusException e) {
                        logger.error("[UnknownMarketDialogActivity] error starting unknown market: ", e);
                    }
                    // Releasing the observer here means only the first qualifying change is
                    // reported, and it happens even when the send throws.
                    unRegisterSettingsContentObservers();
                    unregisterListeners();
                    finish();
                }
            }
        };
        resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS), false, settingsObserver);
    }

    private void unRegisterSettingsContentObservers() {
        getContentResolver().unregisterContentObserver(settingsObserver);
        logger.errorFormat("[UnknownMarketDialogActivity][unRegisterSettingsContentObservers] unregister Content Observer ");
    }

    /**
     * The observer and the bus subscription are released whether or not the send succeeds.
     */
    private void sendCancelMessage() {
        Bundle bundle = new Bundle();
        Message2 message = new Message2("net.quaritor.mobicontrol.cancel_ENROLLMENT", "failed", bundle);
        try {
            messageBus.send(message);
            logger.errorFormat("[UnknownMarketDialogActivity][sendCancelMessage] Canceled Enrollment.. ");
            finish();
        }catch (MessageBusException e) {
            logger.error("[UnknownMarketDialogActivity] error starting unknown market: ", e);
        }
        unRegisterSettingsContentObservers();
        unregisterListeners();
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Only the unregister destination is handled; it detaches the observer and the
        // subscription but leaves the dialog open.
        if (message.isDestination("net.quaritor.mobicontrol.unregister.unknown.market")) {
            logger.debug("[UnknownMarketDialogActivity][receive] - unRegister unknown market Observers");
            unRegisterSettingsContentObservers();
            unregisterListeners();
        }
    }

    final boolean isUnknownMarkedOnInSetup() {
        // A missing setting reads as 0 and counts as off; any value above zero, for example 1,
        // counts as on.
        int nonMarketApps = Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        return (nonMarketApps > 0);
    }

    private void registerListeners() {
        logger.debug("[UnknownMarketDialogActivity][registerListeners] Registering UNREGISTER_UNKNOWN_MARKET listeners");
        for (String destination : DESTINATIONS) {
            messageBus.subscribe(destination, this);
        }
    }

    private void unregisterListeners() {
        logger.info("[UnknownMarketDialogActivity][unregisterListeners] Unregistering UNREGISTER_UNKNOWN_MARKET listeners");
        for (String destination : DESTINATIONS) {
            messageBus.unsubscribe(destination, this);
        }
    }

}
