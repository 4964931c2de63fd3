/*
 * Debug screen that shows the agent package name and offers developer actions. Two spinners choose
 * a compatible MDM API and remote-control type; pressing Switch saves both choices and restarts
 * the application. A third spinner manages the SD card, and button handlers uninstall the agent,
 * open the settings database viewer, or ask for an agent wipe over the message bus. Injected
 * fields are filled in onCreate and are read only after that point.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.AgentQualifier;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.DeliveryStrategies;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.ConfigurationWriter;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.RcType;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

/**
 * Debug activity, provides access to various debugging utilities.
 */
public class DebugActivity extends Activity {
    /**
     * Label put in front of the injected agent package name on screen.
     */
    private static final String PACKAGE_STRING_PREFIX = "Package: ";

    @Inject
    @AgentQualifier
    private String packageNameString;

    @Inject
    private Logger logger;

    @Inject
    private MessageBus messageBus;

    @Inject
    private AgentManager agentManager;

    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;

    @Inject
    AgentConfiguration agentConfiguration;

    @Inject
    ConfigurationWriter agentConfigurationManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.debug);

        // Injection has to come before the package-name text below, which reads the injected
        // field.
        BaseApplication.getInjector().injectMembers(this);

        final TextView textView = (TextView) findViewById(ViewIds.debug_package_name);
        textView.setText(PACKAGE_STRING_PREFIX + packageNameString);

        createApiSwitchImplementations();

        createSdCardSpinnerAdapter();
    }

    private void createApiSwitchImplementations() {
        final Spinner mdmSpinner = (Spinner) findViewById(ViewIds.mdm_spinner);
        final Spinner rcSpinner = (Spinner) findViewById(ViewIds.rc_spinner);

        // The spinners show only what the current agent configuration reports as compatible.
        populateMdmSpinner(agentConfiguration.getApiConfiguration().getCompatibleMdms(), mdmSpinner);
        populateRcSpinner(agentConfiguration.getRcConfiguration().getCompatibleApis(), rcSpinner);

        final Button button = (Button) findViewById(ViewIds.btnSwitch);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another save and restart.
                button.setEnabled(false);
                final KnownMdm knownMdm = (KnownMdm) mdmSpinner.getSelectedItem();
                // Builds an API configuration with the chosen MDM marked as active, and saves it
                // before the RC type so both are stored before the restart.
                final ApiConfiguration apiConfiguration = agentConfiguration.getApiConfiguration().withActiveMdm(knownMdm);
                agentConfigurationManager.saveApiConfiguration(apiConfiguration);

                final RcType rcType = (RcType) rcSpinner.getSelectedItem();
                agentConfigurationManager.saveRcConfiguration(rcType);

                // Restarts the application so the saved configuration takes effect.
                BaseApplication.rollbackAndRestart();
            }
        });
    }

    private void populateMdmSpinner(final Set<KnownMdm> compatibleMdms, final Spinner mdmSpinner) {
        // The set is copied into a list, since the adapter needs positions.
        final ArrayList<KnownMdm> knownMdms = new ArrayList<KnownMdm>(compatibleMdms);
        final MdmSpinnerAdapter adapter = new MdmSpinnerAdapter(this, knownMdms, LayoutIds.spinner_item);
        mdmSpinner.setAdapter(adapter);
    }

    private void populateRcSpinner(final List<RcType> types, final Spinner rcSpinner) {
        final RcSpinnerAdapter adapter = new RcSpinnerAdapter(this, types, LayoutIds.spinner_item);
        rcSpinner.setAdapter(adapter);
    }

    private void createSdCardSpinnerAdapter() {
        final SdCardManager manager = BaseApplication.getInjector().getInstance(SdCardManager.class);
        // A missing manager is only logged; the spinner adapter is built in either case.
        if (manager == null) {
            logger.errorFormat("Could not check SD card, couldn't find manager");
        }

        final Spinner sdCardSpinner = (Spinner) findViewById(ViewIds.spinnerSDCard);
        sdCardSpinner.setAdapter(new SdCardSpinnerAdapter(this,
                ViewIds.spinnerSDCard,
                ViewIds.sdCardSwitch,
                manager,
                logger));
    }

    /**
     * This method executes when a user clicks on the debug activity button that
     * uninstalls the agent.
     *
     * @param uninstallButton
     *            view for the uninstall button.
     */
    public void uninstallClick(View uninstallButton) {
        if (deviceAdministrationManager.isAdminActive()) {
            // Clears the config-ready flag before device admin is disabled, so the agent does not
            // ask for admin again while the uninstall runs.
            disableDeviceAdminReactivation();
            deviceAdministrationManager.disableAdmin();
        }
        // Builds a "package:" URI from this app's own package name; ACTION_DELETE then opens the
        // system uninstall prompt for it.
        final Uri packageUri = Uri.parse(String.format("package:%s", getPackageName()));
        startActivity(new Intent(Intent.ACTION_DELETE, packageUri));

    }

    private void disableDeviceAdminReactivation() {
        agentManager.setConfigReady(false);
    }

    public void startStatusActivity(View debugButton) {
        Intent intent = new Intent(this, DatabaseActivity.class);
        // NO_HISTORY keeps the database viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    public void clearDatabaseClick(View debugButton) {
        // Delivered asynchronously, so the click handler returns without waiting for the wipe to
        // finish.
        messageBus.deliverMessage(Message.forDestination("net.quaritor.mobicontrol.agentWipe"), DeliveryStrategies.asynchronous());
    }
}
