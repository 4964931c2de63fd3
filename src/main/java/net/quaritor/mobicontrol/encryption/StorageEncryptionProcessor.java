/*
 * Coordinates a storage encryption policy. Requested flags are stored in StorageState, and apply
 * hands applyStorageEncryption to the Pipeline. That run validates support, derives an ENCRYPT,
 * DECRYPT or NONE action for each storage, refreshes the pending notifications and silently
 * decrypts where required. Encryption is not started in that run; only pending notifications are
 * added for it, and startEncryptionActivity is left to subclasses. processInternalStorage and
 * processExternalStorage reset a pending action to NONE once a state is observed, and wipe clears
 * all stored state when an agent wipe message arrives.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.deviceinfo2.BatteryStatus;
import net.quaritor.mobicontrol.deviceinfo2.BatteryStatusProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

/**
 * Base class for all platforms that would be still tied to executing Intent commands for encryptingStorage.
 */
@SubscriberMarker
public abstract class StorageEncryptionProcessor implements Policy {

    /**
     * Battery percentage a charging device must exceed to count as sufficient; e.g. 80 while
     * charging is not enough, 81 is.
     */
    private static final int CHARGE_THRESHOLD = 80;

    /**
     * Intent action opening the platform screen that starts encryption; createEncryptionIntent
     * uses it only for encrypting internal storage.
     */
    private static final String ACTION_START_ENCRYPTION = "android.app.action.START_ENCRYPTION";

    private final Context context;
    private final StorageState encryptionState;
    private final Pipeline taskExecutor;
    private final Logger logger;
    private final EncryptionManager encryptionManager;
    private final EncryptionNotificationManager notificationManager;

    @Inject
    public StorageEncryptionProcessor(
            Context context,
            EncryptionManager encryptionManager,
            StorageState encryptionState,
            EncryptionNotificationManager notificationManager,
            Pipeline taskExecutor,
            Logger logger) {
        this.context = context;
        this.encryptionState = encryptionState;
        this.taskExecutor = taskExecutor;
        this.logger = logger;
        this.encryptionManager = encryptionManager;
        this.notificationManager = notificationManager;
    }

    @Override
    public void apply() throws PolicyException {
        // apply itself only submits the task, so the support check, action derivation,
        // notification update and decryption all happen inside the Pipeline task.
        taskExecutor.execute(new SimpleTask<Void, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                applyStorageEncryption();
            }
        });
    }

    @Override
    public void rollback() throws PolicyException {
    }

    /**
     * Subscribed to the agent wipe topic so stored requests and actions are cleared when the agent
     * is wiped.
     */
    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        encryptionState.clear();
    }

    /**
     * The notification manager rebuilds pending actions from the actions currently stored, so this
     * should follow any change to those actions.
     */
    public void updatePolicyNotification() {
        notificationManager.updatePolicyNotification();
    }

    protected Logger getLogger() {
        return this.logger;
    }

    protected Context getContext() {
        return this.context;
    }

    protected StorageState getEncryptionState() {
        return this.encryptionState;
    }

    protected EncryptionManager getEncryptionManager() {return this.encryptionManager;}

    protected EncryptionNotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    /**
     * Removes encryption notifications once the external state matches the request or no external
     * action is pending; e.g. requested true and the manager reports encrypted. The removal
     * deletes every ENCRYPTION action, internal ones included.
     */
    public void postProcessExternalStorage(boolean isEncrypt) {
        logger.debugFormat("[%s][postProcessExternalStorage] Performing some post processing ..", getClass().getSimpleName());
        if (encryptionState.isExternalEncryptionRequested() == encryptionManager.isExternalEncrypted() ||
                encryptionState.getExternalAction() == EncryptionMode.NONE) {
            //encryption has been achieved at this point.
            //remove encryption notifications.
            notificationManager.removeEncryptionNotifications();
        }
    }

    public void postProcessInternalStorage(boolean isEncrypt) {
        logger.debugFormat("[%s][postProcessInternalStorage] Performing some post processing ..", getClass().getSimpleName());

    }

    /**
     * A missing battery reading keeps the initial true, so unknown data counts as sufficient;
     * otherwise FULL or UNKNOWN is enough, CHARGING needs more than CHARGE_THRESHOLD, and
     * DISCHARGING or NOT_CHARGING is not. Example: charging at 75 gives false, full at any level
     * gives true.
     */
    public boolean isBatterySufficient() {

        boolean isChargedResult = true;

        final BatteryStatusProvider batteryStatusProvider = new BatteryStatusProvider(context);
        final Optional<BatteryStatus> batteryStatusOptional = batteryStatusProvider.getBatteryStatus();
        if (!batteryStatusOptional.isPresent()) {
            logger.warning("Battery info can't be retrieved!");
        } else {
            final int currentBatLevel = batteryStatusOptional.get().getLevel();
            final int currentStatus = batteryStatusOptional.get().getStatus();
            switch (currentStatus) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                case BatteryManager.BATTERY_STATUS_FULL:
                    isChargedResult = true;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    isChargedResult = currentBatLevel > CHARGE_THRESHOLD;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    isChargedResult = false;
                    break;
                default:
                    // Status values outside the known constants are logged and counted as
                    // insufficient.
                    logger.warningFormat("[%s][isBatteryStatusSufficient] - unknown battery state %s - not charged!", getClass(), currentStatus);
                    isChargedResult = false;
                    break;
            }
        }
        return isChargedResult;
    }

    /**
     * Only stores the requested flags; actions are derived from them later by
     * setProperActionForAllStorage during applyStorageEncryption.
     */
    public void setStorageActions(final boolean isInternal, final boolean isExternal) {
        this.encryptionState.setInternalEncryptionRequested(isInternal);
        this.encryptionState.setExternalEncryptionRequested(isExternal);
    }

    public void setProperActionForAllStorage() {
        setProperActionForStorage(true);
        setProperActionForStorage(false);
    }

    /**
     * Writes an action directly, bypassing the comparison in setProperActionForStorage;
     * processInternalStorage and processExternalStorage use it to reset an action to NONE.
     */
    public void setStorageAction(boolean isInternal, EncryptionMode encryptionMode) {
        if (isInternal) {
            this.encryptionState.setInternalAction(encryptionMode);
        } else {
            this.encryptionState.setExternalAction(encryptionMode);
        }
    }

    public EncryptionMode getStorageAction(boolean isInternal) {
        return isInternal ? this.encryptionState.getInternalAction() : this.encryptionState.getExternalAction();
    }


    /**
     * Compares request with actual state: requested and not encrypted gives ENCRYPT, not requested
     * and encrypted gives DECRYPT, otherwise NONE; e.g. internal requested and already encrypted
     * gives NONE. Internal state comes through the overridable isInternalEncrypted, external state
     * straight from the manager.
     */
    protected void setProperActionForStorage(boolean isInternal) {
        boolean isEncrypted;
        boolean isEncryptionRequested;

        if (isInternal) {
            isEncrypted = isInternalEncrypted();
            isEncryptionRequested = this.encryptionState.isInternalEncryptionRequested();
        } else {
            isEncrypted = this.encryptionManager.isExternalEncrypted();
            isEncryptionRequested = this.encryptionState.isExternalEncryptionRequested();
        }

        EncryptionMode action = EncryptionMode.NONE;

        if (isEncryptionRequested && !isEncrypted) {
            action = EncryptionMode.ENCRYPT;
        } else if (!isEncryptionRequested && isEncrypted) {
            action = EncryptionMode.DECRYPT;
        }

        if (isInternal) {
            logger.debugFormat("[%s][setProperActionForStorage] Setting internal action: %s", getClass().getSimpleName(), action);
            this.encryptionState.setInternalAction(action);
        } else {
            logger.debugFormat("[%s][setProperActionForStorage] Setting external action: %s", getClass().getSimpleName(), action);
            this.encryptionState.setExternalAction(action);
        }
    }

    /**
     * With isInternal true this goes through setExternalEncryption and then the internal
     * post-processing hook; with false, through setInternalEncryption and the external hook.
     * Errors are logged and swallowed, so a failure on internal storage does not stop
     * applyStorageEncryption from handling external storage.
     */
    protected void decryptStorage(boolean isInternal) {
        try {
            if (isInternal) {
                setExternalEncryption(false);
                postProcessInternalStorage(false);
            } else {
                setInternalEncryption(false);
                postProcessExternalStorage(false);
            }
        } catch (Exception e) {
            logger.error("Error processing storage decryption, err=%s", e);
        }
    }

    /**
     * Runs after the actions are derived, so the logged actions are the new ones next to each
     * storage's actual state.
     */
    private void dumpEncryptionInfo() {
        logger.debugFormat("[%s][dumpEncryptionInfo] Internal encryption status: %s, Requested internal action: %s\n" +
                        "\tExternal encryption status: %s, Requested external action: %s",
                getClass().getSimpleName(), isInternalEncrypted() ? "encrypted" : "unencrypted", getStorageAction(true),
                isExternalEncrypted() ? "encrypted" : "unencrypted", getStorageAction(false));

    }

    /**
     * Collects one PolicyException for each requested storage the backend does not support and
     * throws them together, so both problems are reported at once; with none collected it returns
     * normally.
     */
    private void checkEncryptionSupported() throws PolicyException {
        final List<PolicyException> exceptions = new LinkedList<PolicyException>();

        if (!encryptionManager.isInternalSupported() && encryptionState.isInternalEncryptionRequested()) {
            final UnsupportedOperationException ex = new UnsupportedOperationException(context.getString(StringResourceIds.encryption_internal_storage_not_supported));
            exceptions.add(new PolicyException("EncryptionInternal", ex));
        }

        // The external error is skipped when internal encryption is both requested and supported;
        // e.g. internal and external requested on a backend supporting only internal raises no
        // exception.
        if (!encryptionManager.isExternalSupported() && encryptionState.isExternalEncryptionRequested() && !isExternalEncryptionUnsupported()) {
            final UnsupportedOperationException ex = new UnsupportedOperationException(context.getString(StringResourceIds.encryption_external_storage_not_supported));
            exceptions.add(new PolicyException("EncryptionExternal", ex));
        }

        if (!exceptions.isEmpty()) {
            throw new PolicyException("Encryption", exceptions);
        }
    }

    private boolean isExternalEncryptionUnsupported() {
        return encryptionState.isInternalEncryptionRequested() && encryptionManager.isInternalSupported();
    }

    /**
     * Only an internal encrypt gets ACTION_START_ENCRYPTION; every other combination opens the
     * security settings screen. setFlags comes first because it overwrites all flags, and the two
     * addFlags calls then OR theirs in.
     */
    protected static Intent createEncryptionIntent(final boolean isEncrypt, boolean isInternal) {
        Intent encryptionIntent;
        if (isEncrypt && isInternal) {
            // only encryption of internal storage can be started directly
            encryptionIntent = new Intent(ACTION_START_ENCRYPTION);
        } else {
            encryptionIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }

        encryptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        encryptionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        encryptionIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        return encryptionIntent;
    }

    /**
     * Thin delegates to the manager; isInternalEncrypted is also what setProperActionForStorage
     * and dumpEncryptionInfo use for internal storage, so overriding it changes derived actions.
     */
    public boolean isInternalEncrypted() {
        return this.encryptionManager.isInternalEncrypted();
    }

    public boolean isExternalEncrypted() {
        return this.encryptionManager.isExternalEncrypted();
    }

    public boolean isInternalSupported() {
        return this.encryptionManager.isInternalSupported();
    }

    public boolean isExternalSupported() {
        return this.encryptionManager.isExternalSupported();
    }

    /**
     * When any external action is pending, both branches set it back to NONE and differ only in
     * their log line; with NONE nothing changes. The externalStorage argument appears only in the
     * log.
     */
    public void processExternalStorage(String externalStorage) {

        logger.debugFormat("outside of the standard INTERNAL_SD_CARD_PATH..%s", externalStorage);
        final EncryptionMode encryptionMode = getStorageAction(false);
        boolean isExternalPolicySet = encryptionMode != EncryptionMode.NONE;
        logger.debugFormat("ExternalPolicy: %s", encryptionMode);
        logger.debugFormat("isExternalStorageEncrypted: %s", isExternalEncrypted());

        if (isExternalPolicySet && isExternalEncrypted()) {
            logger.debugFormat("[%s][processExternal] External Storage has been encrypted", getClass().getCanonicalName());
            setStorageAction(false, EncryptionMode.NONE);
        } else if (isExternalPolicySet && !isExternalEncrypted()) {
            logger.debugFormat("[%s][processExternal] External Storage has been decrypted", getClass().getCanonicalName());
            setStorageAction(false, EncryptionMode.NONE);
        } else {
            logger.debug("[StorageEncryptionListener][processExternal] No changes to storage state detected");
        }

    }

    /**
     * Same reset as processExternalStorage, applied to the internal action, with no log line when
     * no action is pending.
     */
    public void processInternalStorage() {
        logger.debug("inside standard INTERNAL_SD_CARD_PATH..");
        final EncryptionMode encryptionMode = getStorageAction(true);

        boolean isInternalPolicySet = encryptionMode != EncryptionMode.NONE;
        logger.debugFormat("InternalPolicy: %s", encryptionMode);
        logger.debugFormat("isInternalStorageEncrypted: %s", isInternalEncrypted());

        if (isInternalPolicySet && isInternalEncrypted()) {
            logger.debug("Internal Storage has been ecnrypted");
            setStorageAction(true, EncryptionMode.NONE);
        } else if (isInternalPolicySet && !isInternalEncrypted()) {
            logger.debug("Internal Storage has been decrypted");
            setStorageAction(true, EncryptionMode.NONE);
        }

    }

    /**
     * Hooks of the processors that prepare a storage before the encryption screen is started.
     */
    public void preProcessInternalStorage(boolean enable) {
    }

    /**
     * Empty here; the base setInternalEncryption calls it, so overriding it adds external
     * preparation for processors that keep that default.
     */
    public void preProcessExternalStorage(boolean enable) {
    }

    //Methods to be implemented in each of these hierarchies!
    /**
     * As everywhere in this hierarchy (decryptStorage, the encryption dialog), setExternalEncryption
     * acts for internal storage and setInternalEncryption for external storage. Processors without
     * their own implementation run the matching pre-processing hook.
     */
    public void setInternalEncryption(boolean isEncrypt) throws EncryptionException {
        preProcessExternalStorage(isEncrypt);
    }

    /**
     * Each platform decides how the encryption screen is opened;
     * EnterpriseMdm30StorageEncryptionProcessor starts the intent from createEncryptionIntent,
     * NoOpStorageEncryptionProcessor does nothing.
     */
    abstract public void startEncryptionActivity(boolean isEncrypt, boolean isInternal) throws EncryptionException;

    public void setExternalEncryption(boolean isEncrypt) throws EncryptionException {
        preProcessInternalStorage(isEncrypt);
    }

    /**
     * Order matters: support is checked first so an unsupported request throws before any action
     * is changed; actions are derived before logging and notification because both read them;
     * decryption runs last on the fresh actions. Final so subclasses cannot reorder the sequence.
     */
    final void applyStorageEncryption() throws PolicyException {
        checkEncryptionSupported();

        setProperActionForAllStorage();

        dumpEncryptionInfo();

        updatePolicyNotification();

        // Only DECRYPT is acted on silently; ENCRYPT is left to the notification added above.
        // Support is tested again because checkEncryptionSupported only rejects unsupported
        // storages that were requested, while DECRYPT arises exactly when encryption was not
        // requested.
        if (encryptionManager.isInternalSupported() && encryptionState.getInternalAction() == EncryptionMode.DECRYPT) {
            logger.warningFormat("[%s][apply] Performing silent decryption for internal storage ..", getClass().getSimpleName());
            decryptStorage(true);
        }

        // Runs independently of the internal branch, so both storages can be decrypted in one
        // pass.
        if (encryptionManager.isExternalSupported() && encryptionState.getExternalAction() == EncryptionMode.DECRYPT) {
            logger.warningFormat("[%s][apply] Performing silent decryption for external storage ..", getClass().getSimpleName());
            decryptStorage(false);
        }

    }
}
