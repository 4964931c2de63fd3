/*
 * Drives a two-step enrollment screen: the user types an enrollment ID or a server address, and a
 * server address then reveals site name and device class fields before the request is passed on.
 * Tapping the button or pressing Go on the keyboard leads to checkEnrollmentAndConnect, which
 * validates the text, builds an EnrollmentModel and reports the result to the
 * EnrollmentFormListener as an ID enrollment, a deployment server enrollment or a validation
 * error. The current step is held only in view visibility, and it survives a restart through
 * onSaveInstanceState and updateStateFromBundle. While resumed, the form listens on the message
 * bus for connection states and uses them to enable or disable the enroll button.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.ListenerMarker;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StringValidator;
import net.quaritor.mobicontrol.util.IpAddressUtils;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

@ListenerMarker
public class EnrollmentForm implements MessageListener {

    private final MessageBus messageBus;
    final Logger logger;

    /**
     * Set in onCreate; the view lookups, string lookups and button helpers all go through it, so
     * onCreate must run before any other lifecycle call or bus message.
     */
    private Activity parent;

    private EditText enrollmentIdInput;
    private EditText deviceClassInput;
    private EditText siteNameInput;
    private TextView enrollmentStatus;
    private TextView enrollmentHint;
    Button enrollButton;

    /**
     * Receives the outcome of each submit; it must be non-null by the time initializeControls
     * runs, because setOnActionListener checks it there.
     */
    private EnrollmentFormListener actionListener;

    @Inject
    public EnrollmentForm(@NotNull final MessageBus messageBus,
                          @NotNull final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public TextView getEnrollmentStatus() {
        return enrollmentStatus;
    }

    /**
     * Order matters: the views must be looked up before updateStateFromBundle changes their
     * visibility and restores text.
     */
    public void onCreate(final Activity parent, final Bundle bundle, final EnrollmentFormListener actionListener) {
        logger.debug("[EnrollmentForm][onCreate] start .");

        Preconditions2.checkNotNull(parent, "parent parameter can't be null.");
        this.parent = parent;
        this.actionListener = actionListener;

        initializeControls();
        updateStateFromBundle(bundle);

        logger.debug("[EnrollmentForm][onCreate] start .");
    }

    /**
     * Stores the step and the raw ID text, including any negation prefix, under the two keys that
     * updateStateFromBundle reads back.
     */
    public void onSaveInstanceState(final Bundle bundle) {
        bundle.putBoolean("isAdditionalInfoVisible", isAdditionalInfoVisible());
        bundle.putString("EnrollmentInput", enrollmentIdInput.getText().toString());
    }

    /**
     * On the second step, Back returns to the ID step instead of closing the activity. The ID text
     * is kept but rewritten without its negation prefix, so debug mode must be typed again.
     */
    public void onBackPressed() {
        if (isAdditionalInfoVisible()) {
            toggleAdditionalInfoFieldsVisibility(false);
            enrollmentIdInput.setText(getPinOrServerAddress());
        } else {
            parent.finish();
        }
    }

    public void setOnActionListener() {
        Preconditions2.checkNotNull(actionListener, "actionListener parameter can't be null.");

        // The button is disabled before validation and stays disabled on both success paths. It is
        // enabled again by any failure branch, a step switch, onPause, onResume, or a DISCONNECTED
        // or CONNECTED bus message.
        enrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableEnrollButton();
                getEnrollmentStatus().setText("");
                checkEnrollmentAndConnect();
            }
        });
    }

    private void initializeControls() {
        logger.debug("[EnrollmentForm][initializeControls] start .");

        enrollmentIdInput = (EditText) parent.findViewById(ViewIds.EnrollmentIdField);
        deviceClassInput = (EditText) parent.findViewById(ViewIds.EnrollmentDeviceClass);
        siteNameInput = (EditText) parent.findViewById(ViewIds.EnrollmentSiteName);
        enrollmentStatus = (TextView) parent.findViewById(ViewIds.EnrollmentStatus);
        enrollmentHint = (TextView) parent.findViewById(ViewIds.EnrollmentHint);
        enrollButton = (Button) parent.findViewById(ViewIds.EnrollmentBtn);

        enrollmentIdInput.addTextChangedListener(new EnrollmentIdInputTextWatcher(enrollmentStatus));
        // Go on the soft keyboard is sent to enrollButton.performClick, so the keyboard and the
        // button share one click handler.
        enrollmentIdInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        enrollmentIdInput.setOnEditorActionListener(
                new EnrollmentIdInputActionListener(parent, enrollButton));

        enrollmentIdInput.requestFocus();
        enrollButton.setVisibility(View.VISIBLE);

        setOnActionListener();

        // These two fields show their hint only while they are unfocused and empty.
        siteNameInput.setOnFocusChangeListener(
                new HintUpdaterFocusChangeListener(StringResourceIds.EnrollmentSiteName, siteNameInput));
        deviceClassInput.setOnFocusChangeListener(
                new HintUpdaterFocusChangeListener(StringResourceIds.EnrollmentDeviceClass, deviceClassInput));

        logger.debug("[EnrollmentForm][initializeControls] end.");
    }

    private void updateStateFromBundle(final Bundle bundle) {
        logger.debug("[EnrollmentForm][updateStateFromBundle] start .");

        // A null bundle or a missing flag means the form starts on the ID step.
        final boolean additionalInfoVisible =
                bundle != null && bundle.getBoolean("isAdditionalInfoVisible");
        toggleAdditionalInfoFieldsVisibility(additionalInfoVisible);

        // Saved ID text is applied only on the ID step; with a null bundle the field is cleared to
        // an empty string.
        if (!additionalInfoVisible) {

            logger.debugFormat("[EnrollmentForm][updateStateFromBundle] additionalInfoVisible %s", additionalInfoVisible);

            String enrollmentInput = bundle == null ? "" : bundle.getString("EnrollmentInput");
            enrollmentIdInput.setText(enrollmentInput);
        }

        logger.debug("[EnrollmentForm][updateStateFromBundle] end.");
    }

    /**
     * Switches between the ID step (false) and the additional-fields step (true). Because
     * isAdditionalInfoVisible reads deviceClassInput's visibility, this is the only place the step
     * changes. It also clears the status, swaps the button label and hint, and re-enables the
     * button.
     */
    private void toggleAdditionalInfoFieldsVisibility(final boolean additionalInfoVisible) {
        logger.debug("[EnrollmentForm][toggleAdditionalInfoFieldsVisibility] start.");

        enrollmentIdInput.setVisibility(additionalInfoVisible ? View.GONE : View.VISIBLE);
        deviceClassInput.setVisibility(additionalInfoVisible ? View.VISIBLE : View.GONE);
        siteNameInput.setVisibility(additionalInfoVisible ? View.VISIBLE : View.GONE);
        enrollButton.setText(additionalInfoVisible ? StringResourceIds.str_btn_continue : StringResourceIds.EnrollButtonText);
        enrollmentStatus.setText("");

        String hint = additionalInfoVisible ?
                parent.getString(StringResourceIds.EnrollmentAdditionalInfoHintText)
                : parent.getString(StringResourceIds.EnrollmentHintText);
        enrollmentHint.setText(hint);

        logger.debug("[EnrollmentForm][toggleAdditionalInfoFieldsVisibility] end.");

        enableEnrollButton();
    }

    /**
     * Empty input only shows a prompt in the status text and does not call the listener; malformed
     * input is reported through onValidationError. The check runs on the trimmed text before the
     * negation prefix or the URI host is stripped.
     */
    private boolean validatePinFieldInput(final String enrollmentId) {
        logger.debug("[EnrollmentForm][validatePinFieldInput] start.");

        if (TextUtils.isEmpty(enrollmentId)) {
            enrollmentStatus.setText(parent.getString(StringResourceIds.str_welcome_pin));
            return false;
        }

        if (!validateEnrollmentInputFormat(enrollmentId)) {
            actionListener.onValidationError(parent.getString(StringResourceIds.EnrollmentWrongInput));
            return false;
        }

        logger.debug("[EnrollmentForm][validatePinFieldInput] start.");
        return true;

    }

    /**
     * Read contents of user input fields, validate them and performs enrollment.
     */
    final void checkEnrollmentAndConnect() {
        // The ID field is read on the second step too; there it is hidden but still holds the
        // address typed in the first step.
        String enrollmentId = enrollmentIdInput.getText().toString().trim();
        if (!validatePinFieldInput(enrollmentId)) {
            enableEnrollButton();
            return;
        }

        // The extra fields count only on the second step; otherwise empty strings go into the
        // model.
        String siteName = isAdditionalInfoVisible() ? siteNameInput.getText().toString() : "";
        String deviceClass = isAdditionalInfoVisible() ? deviceClassInput
                .getText().toString() : "";
        logger.debugFormat("[%s][checkEnrollmentAndConnect] pin=%s, siteName=%s, deviceClass=%s",
                getClassName(), enrollmentId, siteName, deviceClass);

        onValidationCompleted(
                createValidEnrollmentModel(enrollmentId, siteName, deviceClass));
    }

    /**
     * Creates a valid model. The flags isHostName and isEnrollment Id are mutually independent.
     *
     * @param enrollmentId enrollment id.
     * @param siteName     site name.
     * @param deviceClass  device class.
     * @return a valid model.
     */
    private EnrollmentModel createValidEnrollmentModel(final String enrollmentId,
                                                       final String siteName,
                                                       final String deviceClass) {
        // A negation prefix turns on debug mode and is removed before any other check.
        final boolean isDebugMode = StringValidator.hasNegationPrefix(enrollmentId);
        String enrollmentId1 = StringValidator.stripNegation(enrollmentId);

        try {
            final URI uri = new URI(enrollmentId1);
            final String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                enrollmentId1 = host;
            }
        } catch (URISyntaxException e) {
            logger.warning("Enrollment ID is not server URI address: " + enrollmentId1);
        }

        // Both flags are computed on the same string and can both be true; onValidationCompleted
        // then treats the input as a host name first.
        final boolean isEnrollmentIdValid = StringValidator.isValidName(enrollmentId1);
        final boolean isHostNameValid = IpAddressUtils.isValidDomain(enrollmentId1);

        // Trimming leaves null as null, although the only caller here always passes non-null
        // strings.
        String siteName1 = siteName != null ? siteName.trim() : null;
        String deviceClass1 = deviceClass != null ? deviceClass.trim() : null;

        // A site name is valid when it is not blank; the device class flag is the blank check.
        final boolean siteNameValid = !StringValidator.isBlankOrEmpty(siteName1);
        final boolean deviceClassBlankValid = StringValidator.isBlankInput(deviceClass1);

        return new EnrollmentModel(enrollmentId1, siteName1, deviceClass1, isDebugMode, isEnrollmentIdValid,
                isHostNameValid, deviceClassBlankValid, siteNameValid);
    }

    /**
     * Continues enrollment with a validated model: a host name first asks for the additional fields and then
     * starts the deployment server enrollment, an enrollment ID starts the ID enrollment.
     *
     * @param model enrollment model.
     */
    private void onValidationCompleted(final EnrollmentModel model) {
        logger.debugFormat("[%s] Enrolling, the parameters are: %s ",
                getClassName(), model);
        // The host name is checked before the enrollment ID, so input that passes both checks goes
        // the deployment server way.
        if (model.isHostName()) {
            // The first submit of a host name only reveals the extra fields; the toggle re-enables
            // the button so the user can submit again.
            if (!isAdditionalInfoVisible()) {
                logger.debugFormat("[%s] Requesting for the additional parameters", getClassName());
                toggleAdditionalInfoFieldsVisibility(true);
            } else {
                // A second submit needs a non-blank site name; the device class flag is not used
                // here.
                if (!model.isSiteNameValid()) {
                    logger.debugFormat("[%s] Site Name is not valid, abort..", getClassName());
                    enableEnrollButton();
                    actionListener.onValidationError(
                            parent.getString(StringResourceIds.EnrollmentMissingSiteName));
                } else {
                    hideOnScreenKeyboard();
                    logger.debugFormat("[%s] Enrolling using the IP Address or Host Name: %s",
                            getClassName(), model.getEnrollmentId());
                    actionListener.onDeploymentServerEnrollment(model);
                }
            }
        } else if (model.isEnrollmentId()) {
            logger.debugFormat("[%s] Enrolling using the Enrollment ID: %s",
                    getClassName(), model.getEnrollmentId());
            actionListener.onIdEnrollment(model);
        } else {
            // Neither flag is set: the input passed the format check in validatePinFieldInput but
            // failed both model checks.
            enableEnrollButton();
            actionListener.onValidationError(parent.getString(StringResourceIds.EnrollmentWrongInput));
        }
    }

    private void hideOnScreenKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                parent.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(parent.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The step is derived from the device class field's visibility rather than stored in a field
     * of its own.
     */
    private boolean isAdditionalInfoVisible() {
        return deviceClassInput.getVisibility() == View.VISIBLE;
    }

    private boolean validateEnrollmentInputFormat(final String input) {
        return IpAddressUtils.isValidDomain(input) ||
                StringValidator.isValidEntry(input);
    }

    private String getPinOrServerAddress() {
        return StringValidator.stripNegation(
                enrollmentIdInput.getText().toString().trim());
    }

    /**
     * Must mirror the subscribe in onResume, using the same topic string and this instance; both
     * methods also re-enable the button.
     */
    public void onPause() {
        logger.debugFormat("[%s][onPause] pause enrollment dialog.", getClassName());
        messageBus.unsubscribe("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
        enableEnrollButton();
    }

    public void onResume() {
        logger.debugFormat("[%s][onResume] resume enrollment dialog.", getClassName());
        messageBus.subscribe("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", this);
        enableEnrollButton();
    }

    @Override
    public void receive(@NotNull Message2 message) throws MessageDeliveryException {
        // Null or empty states are ignored, and a state in neither list below leaves the button
        // unchanged.
        final String newState = message.getState();
        if (!Strings.isNullOrEmpty(newState)) {
            if (isConnecting(newState)) {
                disableEnrollButton();
            } else if (isDisconnected(newState)) {
                enableEnrollButton();
            }
        }
    }

    /**
     * Button changes go through runOnUiThread so that receive and the click handler can call them
     * from any thread; when called off the UI thread, the change is queued and may happen after
     * the call returns.
     */
    private void enableEnrollButton() {
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debugFormat("[%s][run] enabling enroll button", getClassName());
                enrollButton.setEnabled(true);
            }
        });
    }

    final void disableEnrollButton() {
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debugFormat("[%s][run] disabling enroll button", getClassName());
                enrollButton.setEnabled(false);
            }

        });
    }

    /**
     * Matches enum names case-insensitively, so "enrolling" counts as connecting.
     */
    public static boolean isConnecting(@NotNull final String newState) {
        return newState.equalsIgnoreCase(MachineState.CONNECTING.name()) ||
                newState.equalsIgnoreCase(MachineState.CONNECTING_TO_ENROLLMENT_SERVER.name()) ||
                newState.equalsIgnoreCase(MachineState.ENROLLING.name());
    }

    /**
     * CONNECTED is grouped with DISCONNECTED: either state re-enables the button in receive.
     */
    public static boolean isDisconnected(@NotNull final String newState) {
        return newState.equalsIgnoreCase(MachineState.DISCONNECTED.name()) ||
                newState.equalsIgnoreCase(MachineState.CONNECTED.name());
    }

    final String getClassName() {
        return getClass().getSimpleName();
    }
}
