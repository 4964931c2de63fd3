/*
 * Shows the device details screen as a list of header, section and item rows, and keeps the
 * enrollment, agent connection, device name and cellular rows current. onResume builds the list
 * and then registers for signal strength changes and for three message bus destinations. onPause
 * undoes both and dismisses any progress dialog, so the listeners are active only while the
 * fragment is resumed. Incoming messages reach receiveInternal through ReceiveInternalListener,
 * and receiveInternal recomputes the status rows. Row updates are posted to the UI thread as small
 * Runnable tasks, and the listeners and tasks call back into package-private fields and methods
 * here.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.comm.ConnectionState;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.EventLogFragment;
import net.quaritor.mobicontrol.ui.UiHelper;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;
import net.quaritor.mobicontrol.ui.models.BaseDeviceDetailsModel;
import net.quaritor.mobicontrol.ui.views.Item;

/**
 * Injected fields are filled in onActivityCreated rather than in a constructor, which is what this
 * suppression covers.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
public class DeviceConfigurationFragment extends ListFragment {
    // The message bus destinations the fragment listens on while resumed. Any message on them
    // triggers a status refresh, and a message on the third also shows a no-connection toast.
    private static final String[] DESTINATIONS = {"net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
            "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
            "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION"};

    // Fields marked @Inject stay null until onActivityCreated calls injectMembers, so no code may
    // use them before that.
    @Inject
    Context context;

    @Inject
    MessageBus messageBus;

    @Inject
    Logger logger;

    @Inject
    AdminModeDirector adminModeDirector;

    @Inject
    private StateMachine stateMachine;

    @Inject
    BaseDeviceDetailsModel deviceDetailsModel;

    // Null when the device has no telephony service. The listener methods and getCellularStatus
    // check for this, and getCellularProvider is reached only after that check.
    private TelephonyManager telephonyManager;

    // The same instance is passed to both register and unregister, which keeps the two calls
    // paired.
    private final MessageListener messageListener = new ReceiveInternalListener(this);

    // Holds the cached result of mapping the state machine state. It starts as DISCONNECT and is
    // overwritten on every getConnectionStatusString call, and AgentStatusClickListener reads it.
    ConnectionState connectionStatus = ConnectionState.DISCONNECT;
    // Set by ReEnrollClickListener when re-enrollment starts, and dismissed in onPause.
    SafeProgressDialog progressDialog;
    // These rows are recreated on every onResume, and the update tasks write to whichever
    // instances are current.
    DeviceConfigHeader deviceConfigHeader;
    DeviceConfigItem enrollmentStatusItem;
    DeviceConfigItem agentStatusItem;
    DeviceConfigItem cellularStatusItem;
    private final CellularStateChangeListener cellularStateChangeListener = new CellularStateChangeListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_device_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The injected fields become usable from this point on, and onResume, which runs later,
        // depends on them.
        BaseApplication.getInjector().injectMembers(this);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiHelper.getTitleBarManager(getActivity()).setTitle(StringResourceIds.device_details_title);

        // The order matters: the rows must exist before the status updates and listeners post
        // tasks that write into them.
        setupConfigurationDetails();
        updateDeviceStatus();
        registerPhoneStateListenerAndUpdateCellularState();
        registerMessageBusListeners(DESTINATIONS, messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterPhoneStateListenerAndUpdateCellularState();
        unregisterMessageBusListeners(DESTINATIONS, messageListener);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void registerMessageBusListeners(final String[] destinations, final MessageListener listener) {
        for (final String destination : destinations) {
            messageBus.register(destination, listener);
        }
    }

    private void unregisterMessageBusListeners(final String[] destinations, final MessageListener listener) {
        for (final String destination : destinations) {
            messageBus.unregister(destination, listener);
        }
    }

    // Only registers the listener; the cellular row is refreshed later by the listener's
    // callbacks.
    private void registerPhoneStateListenerAndUpdateCellularState() {
        if (telephonyManager != null) {
            telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    private void unregisterPhoneStateListenerAndUpdateCellularState() {
        if (telephonyManager != null) {
            telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private LayoutInflater getLayoutInflator() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Returns carrier text only when a telephony manager exists, the SIM is ready, the network
    // type is known and airplane mode is off. In every other case it returns the unreachable
    // string, and a missing telephony manager is also logged.
    final String getCellularStatus() {
        int statusId = StringResourceIds.CellularValueUnreachable;
        if (telephonyManager == null) {
            logger.errorFormat("[DeviceConfigurationFragment][getCellularStatus] No telephony manager on device");
        } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY &&
                telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN &&
                !isAirplaneModeActive()) {
            return getCellularProvider();
        }

        return getResourceString(statusId);
    }

    // Takes the network operator name, then the SIM operator name, then the SIM operator code,
    // stopping at the first one that is not null. When roaming, it appends the roaming label in
    // parentheses, so carrier X becomes "X (label)".
    private String getCellularProvider() {
        StringBuilder cellularProvider = new StringBuilder();
        String carrier = telephonyManager.getNetworkOperatorName();
        if (carrier == null) {
            carrier = telephonyManager.getSimOperatorName();
            if (carrier == null) {
                carrier = telephonyManager.getSimOperator();
                cellularProvider.append(carrier);
            } else {
                cellularProvider.append(carrier);
            }
        } else {
            cellularProvider.append(carrier);
        }

        if (telephonyManager.isNetworkRoaming()) {
            String str = getResourceString(StringResourceIds.CellularRoaming);
            cellularProvider.append(" (").append(str).append(')');
        }

        return cellularProvider.toString();
    }

    // Reads the airplane mode setting with 0 as the default, so a missing value counts as off.
    private boolean isAirplaneModeActive() {
        int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return airplaneMode != 0;
    }

    // Maps the state machine's states onto the coarser UI states. ENROLLED is shown as ENROLLING,
    // and WAITING counts as disconnected. Any state not listed throws IllegalStateException.
    public static ConnectionState statusFromStateMachineState(final MachineState state) {
        switch (state) {
            case CONNECTING:
            case CONNECTING_TO_ENROLLMENT_SERVER:
                return ConnectionState.CONNECTING;
            case CONNECTED:
                return ConnectionState.CONNECTED;
            case ENROLLING:
            case ENROLLED:
                return ConnectionState.ENROLLING;
            case WAITING:
            case DISCONNECTING:
            case DISCONNECTED:
                return ConnectionState.DISCONNECT;
            default:
                throw new IllegalStateException("Cannot convert state: " + state);
        }
    }

    private void updateConnectionStatus() {
        updateConnectionState(getConnectionStatusString());
    }

    // The text depends only on isConfigured(): a configured device shows as enrolled, and any
    // other device shows as not enrolled.
    private void updateEnrollmentStatus() {
        if (deviceDetailsModel.isConfigured()) {
            updateEnrollmentState(StringResourceIds.str_device_enrolled);
        } else {
            updateEnrollmentState(StringResourceIds.str_device_not_enrolled);
        }
    }

    // Each step posts its own task to the UI thread rather than touching views directly.
    private void updateDeviceStatus() {
        updateConnectionStatus();
        updateEnrollmentStatus();
        updateDeviceName();
    }

    private void updateDeviceName() {
        runOnUiThread(new RefreshDeviceNameTask(this));
    }

    // Besides building the label, this overwrites connectionStatus with the mapped state machine
    // state and logs the old and new values. For example, CONNECTING_TO_ENROLLMENT_SERVER becomes
    // CONNECTING and gives the "connecting" label. NO_NETWORK shares the disconnected label.
    private String getConnectionStatusString() {
        final ConnectionState currentStatus = connectionStatus;
        connectionStatus = statusFromStateMachineState(stateMachine.getState());
        logger.debugFormat("[DeviceDetails][updateConnectionState] currentStatus=%s, newStatus=%s", currentStatus, connectionStatus);
        final String message;
        switch (connectionStatus) {
            case NO_NETWORK:
            case DISCONNECT:
                message = getResourceString(StringResourceIds.disconnected);
                break;
            case CONNECTING:
                message = getResourceString(StringResourceIds.connecting);
                break;
            case CONNECTED:
                message = getResourceString(StringResourceIds.connected);
                break;
            case ENROLLING:
                message = getResourceString(StringResourceIds.enrolling);
                break;
            default:
                throw new IllegalStateException("Unexpected status: " + connectionStatus);
        }
        return message;

    }

    // Rebuilds the whole list on each call: the header, then four sections, with the rows that
    // later updates must reach kept in fields. Only the enrollment, agent status, agent version
    // and event log rows get listeners; a null listener marks a row without one.
    private void setupConfigurationDetails() {
        final ListView listView = getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        final List<Item> items = new ArrayList<Item>();
        deviceConfigHeader = new DeviceConfigHeader(deviceDetailsModel, context.getResources());
        items.add(deviceConfigHeader);

        items.add(new DeviceConfigSection(getResourceString(StringResourceIds.ManagementStatus)));
        enrollmentStatusItem = new EnrollmentStatusDeviceConfigItem(getResourceString(StringResourceIds.EnrollmentStatus), "",
                new EnrollmentStatusClickListener(this), context);
        items.add(enrollmentStatusItem);

        agentStatusItem = new AgentStatusDeviceConfigItem(getResourceString(StringResourceIds.AgentStatus),
                getConnectionStatusString(), new AgentStatusClickListener(this), context);
        items.add(agentStatusItem);

        items.add(new DeviceConfigSection(getResourceString(StringResourceIds.AgentSectionName)));
        items.add(new DeviceConfigItem(getResourceString(StringResourceIds.device_configuration_agent_version),
                deviceDetailsModel.getAgentVersion(), new DebugLongClickListener(this)));

        items.add(new DeviceConfigItem(getResourceString(StringResourceIds.str_about_mdm), getMDMDescriptionString(), null));

        items.add(new DeviceConfigSection(getResourceString(StringResourceIds.Network)));
        cellularStatusItem = new DeviceConfigItem(getResourceString(StringResourceIds.Cellular), getCellularStatus(), null);
        items.add(cellularStatusItem);
        items.add(new DeviceConfigItem(getResourceString(StringResourceIds.Wifi), deviceDetailsModel.getWifiDetails(), null));

        items.add(new DeviceConfigSection(getResourceString(StringResourceIds.Troubleshooting)));
        items.add(new DeviceConfigItem(getResourceString(StringResourceIds.EventLog), "", new EventLogClickListener(this)));
        final DeviceConfigurationAdapter adapter = new DeviceConfigurationAdapter(context, items, getLayoutInflator());
        setListAdapter(adapter);
        updateDeviceStatus();
    }

    private String getMDMDescriptionString() {
        return deviceDetailsModel.getConfigurationDetails();
    }

    // Asks the user to confirm re-enrollment. OK hands off to ReEnrollClickListener, and Cancel
    // only dismisses the dialog.
    final void showDoYouWishToReEnroll() {
        final SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
        builder.setMessage(StringResourceIds.str_do_you_want_to_reenroll);
        builder.setTitle(StringResourceIds.app_name);
        builder.setIcon(DrawableIds.icon);
        builder.setPositiveButton(StringResourceIds.messagebox_ok, new ReEnrollClickListener(this));
        builder.setNegativeButton(StringResourceIds.cancel, new NegativeButtonClickListener());
        builder.show();
    }

    // Sends the unenroll command and then the settings-required command, in that order. This is
    // used both by the re-enroll confirmation and directly by EnrollmentStatusClickListener.
    final void sendUnenrollMessages() {
        messageBus.send(ServiceCommand.UNENROLL_AGENT.asMessage());
        messageBus.send(ServiceCommand.SETTINGS_REQUIRED.asMessage());
    }

    final void showEventLog() {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        UiHelper.replaceFragment(ft, new EventLogFragment(), logger);
    }

    // Resolves text through the injected context, so it works only after onActivityCreated.
    final String getResourceString(final int resourceId) {
        return context.getString(resourceId);
    }

    private void runOnUiThread(final Runnable runnable) {
        UiHelper.runOnUiThread(getActivity(), runnable);
    }

    // Skipped while the fragment is detached; among the update methods here, only this one makes
    // that check.
    final void updateConnectionState(final String state) {
        if (!isDetached()) {
            runOnUiThread(new UpdateAgentStatusTask(this, state));
        }
    }

    private void updateEnrollmentState(final int stringResourceId) {
        runOnUiThread(new UpdateEnrollmentStatusTask(this, stringResourceId));
    }

    final void updateCellularState(final String cellStatus) {
        runOnUiThread(new UpdateCellularStateTask(this, cellStatus));
    }

    // Called for each message on any of the DESTINATIONS. A no-network message also raises a long
    // toast, and every message ends with a refresh of the connection, enrollment and device name
    // rows.
    public void receiveInternal(final Message2 message) throws MessageDeliveryException {
        logger.debugFormat("[DeviceConfigurationFragment][receive] received the message: %s", message);

        if (message.contains("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION")) {
            showError(StringResourceIds.str_no_connection);
        }

        updateDeviceStatus();
    }

    private void showError(final int messageId) {
        runOnUiThread(new ShowErrorTask(this, messageId));
    }


}
