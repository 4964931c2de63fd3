/*
 * Drives agent start-up for an activity: it waits for the global injector, showing a splash layout
 * meanwhile, injects its own fields, then inspects the launching intent to decide how to import
 * connection settings and set up device admin. Progress is reported to a StartupCoordinator in two
 * phases, and the coordinator calls the StartupListener once both are marked. Installer and
 * upgrade launches mark phase one directly, a migration launch waits for a migration-complete
 * message on the bus, and phase two is marked once the agent is registered. The injected fields
 * are null until injectAndStart runs, so calling isEnrolled, isInitialized or
 * checkSettingsAndConnect earlier would hit null fields.
 */
package net.quaritor.mobicontrol.startup2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DefaultAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.ConnectionInfoStorage;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.messagebus.ListenerMarker;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.signature.DeviceDetector;
import net.quaritor.mobicontrol.startup.InjectorCallback;

/**
 * Asynchronous application start-up utility that is suitable for usage
 * by activities that display UI before the global {@linkplain Injector} is
 * available.
 */
@ListenerMarker
public class StartupController implements MessageListener {

	/**
	 * Field injection happens in injectAndStart rather than the constructor, because the injector
	 * may not exist yet when the activity creates this controller.
	 */
	@Inject
	private ConnectionInfoStorage importer;

	@Inject
	private AgentManager settings;

	@Inject
	private MessageBus messageBus;

	@Inject
	private AgentConfiguration featureChecker;

	@Inject
	private AdminNotificationManager adminNotifications;

	@Inject
	private DefaultAdministrationManager adminManager;

	@Inject
	private DeviceDetector plusInstaller;

	/**
	 * Package-visible so StartupCoordinator can post the listener callback to this activity's UI
	 * thread.
	 */
	final Activity activity;
	private final Intent intent;
	private final StartupCoordinator coordinator;

	/**
	 * Creates a new controller for the given activity signaling to a listener via the
	 * listener interface when those steps are complete.
	 * @param activity
	 * @param listener
	 */
	public StartupController(final Activity activity, final StartupListener listener, final Intent intent) {
		this.activity = activity;
		this.intent = intent;
		// The coordinator holds both phase flags; this controller only reports progress to it.
		coordinator = new StartupCoordinator(this, listener);
	}

	/**
	 * Initiates application start-up.
	 */
	public void start() {
		// With an injector already present, start-up continues synchronously on the calling
		// thread; otherwise the splash layout is shown and the rest runs after the asynchronous
		// callback.
		if (BaseApplication.hasInjector()) {
			injectAndStart();
		} else {
			activity.setContentView(LayoutIds.splash);
			initializeAsync();
		}
	}

	@Override
	public void receive(final Message2 message) throws MessageDeliveryException {
		if (message.isSameDestination("net.quaritor.mobicontrol.migration.COMPLETE")) {
			// Registered only during a migration launch; unregistering first means a repeated
			// completion message does not mark both phases again.
			messageBus.unregisterListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
			Log.d("agent", "[StartupController][receive] Migration is complete");
			// Migration completion marks both phases at once, so the listener can fire even when
			// the registration check in dispatchLaunch did not complete phase two.
			coordinator.completeBoth();
		}
	}

    /**
     * Enrolled: the settings name a server, a site and the device.
     */
    public boolean isEnrolled() {
        return settings.isRegistered();
    }

    public boolean isInitialized() {
        // True after setConfigReady(true), which this class calls only once the settings report
        // the agent as registered.
        return settings.isConfigReady();
    }

    private boolean isAgentUpgraded() {
	    // Needs the agentUpgraded extra set to 1 and no active device admin; a missing extra reads
	    // as 0, which means not an upgrade.
	    return (intent.getIntExtra("agentUpgraded", 0) == 1) && !adminManager.isAdminActive();
	}

	private void startFromInstaller() {
		Log.d("agent", "[StartupController][readSettingsAndStart] Agent started by the Installer");
		// Admin setup runs before the connection info is imported; dispatchLaunch imports the
		// extras again if the agent is still unregistered afterwards.
		registerAdminByInstaller();
		importer.importConnectionInfo(intent.getExtras());
		coordinator.completePhaseOneOnly();
	}

	private void startFromMigration() {
		Log.d("agent", "[SplashActivity][startAgent]Agent started by ELM Migration");
		// The listener is registered before the import request is posted, so it is in place for
		// the completion message.
		messageBus.registerListener("net.quaritor.mobicontrol.migration.COMPLETE", this);
		// When the migration finishes, the migration complete message is received
		sendMigrationImport(intent);
	}

	private void startFromUpgrade() {
		Log.d("agent", "[SplashActivity][startAgent]Agent started by the Upgrade (but not from Installer !)");
		// Admin setup and the import only happen when no device admin is active; phase one is
		// marked either way.
		if (!adminManager.isAdminActive()) {
			ensureAdminForUpgrade();
			importer.importConnectionInfo(intent.getExtras());
		}
		coordinator.completePhaseOneOnly();
	}

	private void sendMigrationImport(final Intent intent) {
		final Bundle data = new Bundle();
		// dispatchLaunch has already checked that the extras are non-null. Only the
		// originatingAgentPackage extra is forwarded, and a missing one is put as null.
		data.putString("originatingAgentPackage", intent.getExtras().getString("originatingAgentPackage"));
		final Message2 message = new Message2("net.quaritor.mobicontrol.migration.IMPORT",	null, data);
		messageBus.postMessage(message);
	}

	private void initializeAsync() {
		Log.d("agent", "[StartupController][initializeState]");
		// onInjectorReady re-posts the work to the activity's UI thread, so injection and dispatch
		// run there whatever thread delivers this callback.
		BaseApplication.getInjectorAsync(new InjectorCallback() {
			@Override
			public void onInjectorReady(final Injector injector) {
				StartupController.this.onInjectorReady();
			}
		});
	}

	/*package*/ final void onInjectorReady() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				injectAndStart();
			}
		});
	}

	/*package*/ final void injectAndStart() {
		// Injection must happen before dispatchLaunch, since every branch there uses the injected
		// fields.
		BaseApplication.getInjector().injectMembers(this);
		dispatchLaunch();
	}

	/*
	 * Handles a main launch started by the installer, a migration or an upgrade;
	 * any other launch only initializes the settings.
	 */
	private void dispatchLaunch() {
		// Only a main-action launch with extras goes through the source checks: startedFrom 1
		// means installer, 2 migration, and any other value falls through to the upgrade check.
		if (Intent.ACTION_MAIN.equals(intent.getAction())
			&& null != intent.getExtras()) {
			final int source = intent.getIntExtra("startedFrom",
				0);
			if (source == 1) {
				startFromInstaller();
			} else if (source == 2) {
				startFromMigration();
			} else if (isAgentUpgraded()) {
				startFromUpgrade();
			}
            if (!settings.isRegistered()) {
			    // Import connection settings while the agent is not registered.
			    importer.importConnectionInfo(intent.getExtras());
            }

            // ensureSettingsInitialized imports setup settings only while still unregistered; the
            // registration check that follows decides whether phase two completes here.
            ensureSettingsInitialized();
            // Phase two completes here only when registered, so an unregistered launch that is not
            // a migration leaves the listener waiting. For example, an installer launch that
            // registers gets phase one from startFromInstaller and phase two here, so onReady
            // fires.
            if (settings.isRegistered()) {
                settings.setConfigReady(true);
                coordinator.completePhaseTwo();
            }
		} else {
            // Any other launch, such as one without extras, tries the setup import and then
            // completes both phases regardless of registration.
            ensureSettingsInitialized();
            coordinator.completeBoth();
		}
	}

    private void ensureSettingsInitialized() {
        if (!settings.isRegistered()) {
            // A successful import may register the agent, in which case the config is marked ready
            // straight away.
            settings.importSetupSettings();
            if (settings.isRegistered()) {
                settings.setConfigReady(true);
            }
        }
    }

	private void registerAdminByInstaller() {
		// A match with the system signature sends the silent admin-enable message; any other
		// installer gets a device-admin notification instead.
		if (plusInstaller.matchesSystemSignature()) {
			Log.d("agent", "[SplashActivity][startAgent]Agent started by a plus installer");
			messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
		}
		else {
			Log.d("agent", "[SplashActivity][startAgent]Agent started by an Elm or a generic installer");
			addDeviceAdminPendingAction();
		}
	}

	private void ensureAdminForUpgrade() {
		// Only configurations compatible with the generic MDM get the device-admin notification on
		// upgrade; others add nothing here.
		if (featureChecker.getApiConfiguration().isCompatibleMdm(KnownMdm.GENERIC)) {
			addDeviceAdminPendingAction();
		}
	}

	private void addDeviceAdminPendingAction() {
		Log.d("agent", "[SplashActivity][startAgent]Generic agent: adding DeviceAdmin pending action");
		adminNotifications.addNotification();
	}

	public void checkSettingsAndConnect() {
		// Sends a service command on the bus; nothing in this class calls it, and it relies on the
		// injected message bus.
		messageBus.sendMessage(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
	}
}
