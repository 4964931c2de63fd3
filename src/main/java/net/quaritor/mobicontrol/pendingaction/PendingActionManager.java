package net.quaritor.mobicontrol.pendingaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.quaritor.mobicontrol.R;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.notification.NotificationBuilder;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.notification.NotificationOptions;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

/**
 * Class whose responsibility is managing and processing of action items.
 */
public class PendingActionManager {

  private static final int NOTIFICATION_ID = 412304792;

  /**
   * Component strings compared against foreground activities; while one of these is showing, the
   * pending action screen is not launched over it.
   */
  private static final List<String> KNOWN_SETTINGS_ACTIVITIES = new LinkedList<>(
    Arrays.asList("ComponentInfo{com.android.settings/com.android.settings.SecuritySettings}",
          "ComponentInfo{com.android.settings/com.android.settings.CredentialStorage}",
          "ComponentInfo{com.android.settings/com.android.settings.ChooseLockGeneric}",
          "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPassword}",
          "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPattern}",
          "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPatternTutorial}",
          "ComponentInfo{com.android.settings/com.android.settings.ConfirmLockPassword}",
          "ComponentInfo{com.android.facelock/com.android.facelock.FaceLockTutorial}",
          "ComponentInfo{com.android.facelock/com.android.facelock.SetupFaceLock}",
          "ComponentInfo{com.android.settings/com.android.settings.CryptKeeper}",
          "ComponentInfo{com.android.settings/com.android.settings.Settings$CryptKeeperSettingsActivity}"
    ));

  private final Context context;
  private final Logger logger;
  private final AdminModeDirector adminModeDirector;
  private final PendingActionStorage storage;
  private final MessageBus messageBus;
  private final AgentManager featureState;
  private final NotificationMessageManager notificationManager;
  private final DeviceAdministrationManager deviceAdministrationManager;
  private final ApplicationService applicationService;

  /**
   * Create the manager.
   *
   * @param context             the context.
   * @param logger              the logger.
   * @param storage             for holding pending actions.
   * @param messageBus          the MB for notifying about the list update.
   * @param featureState        agent state.
   * @param adminModeDirector   Admin mode director.
   * @param deviceAdministrationManager DevAdmin API gateway.
   * @param notificationManager Notification manager.
   * @param applicationService  application service.
   */
  @Inject
  public PendingActionManager(@NotNull final Context context,
                              @NotNull final Logger logger,
                              @NotNull final PendingActionStorage storage,
                              @NotNull final MessageBus messageBus,
                              @NotNull final AdminModeDirector adminModeDirector,
                              @NotNull final AgentManager featureState,
                              @NotNull final DeviceAdministrationManager deviceAdministrationManager,
                              @NotNull final NotificationMessageManager notificationManager,
                              @NotNull final ApplicationService applicationService) {

    this.adminModeDirector = adminModeDirector;
    this.context = context;
    this.logger = logger;
    this.messageBus = messageBus;
    this.storage = storage;
    this.featureState = featureState;
    this.deviceAdministrationManager = deviceAdministrationManager;
    this.notificationManager = notificationManager;
    this.applicationService = applicationService;
  }


  /**
   * Adds an action item to action storage.
   * The notification bar will be updated accordingly.
   *
   * @param pendingAction the action to add.
   */
  public void addAction(final PendingAction pendingAction) {
    logger.debugFormat("[PendingActionManager][add] - begin - pendingAction: %s", pendingAction);
    if (hasActionWithDescription(pendingAction.getDescription())) {
      logger.warningFormat("[PendingActionManager][add] - pending action %s already exists", pendingAction);
      refreshNotifications();
    } else {
      logger.debugFormat("[PendingActionManager][add] - storing pending action: %s", pendingAction);
      storage.add(pendingAction);
      messageBus.sendMessage("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED");
    }
    logger.debug("[PendingActionManager][add] - end");
  }

  /**
   * Removes an item from action storage.
   * The notification will be updated accordingly.
   *
   * @param action the action to remove.
   */
  public void deleteAction(final PendingAction action) {
    logger.debugFormat("[PendingActionManager][delete] - begin - pendingAction: %s", action);
    storage.deleteAction(action);
    refreshNotifications();
    logger.debug("[PendingActionManager][delete] - end");
  }

  /**
   * Removes action items by its type from action storage.
   * The notification will be updated accordingly.
   *
   * @param pendingActionType type of action to remove.
   */
  public void deleteActionsByType(@NotNull final PendingAction2 pendingActionType) {
    logger.debugFormat("[PendingActionManager][deleteByType] - begin - type: %s", pendingActionType);
    storage.deleteByType(pendingActionType);
    refreshNotifications();
    logger.debug("[PendingActionManager][deleteByType] - end");
  }

  /**
   * Removes all action items from action storage.
   * The notification will be updated accordingly.
   */
  public void deleteAllActions() {
    logger.debug("[PendingActionManager][deleteAll] - begin");
    storage.deleteAll();
    refreshNotifications();
    logger.debug("[PendingActionManager][deleteAll] - end");
  }

  /**
   * Remove item by id from action storage.
   *
   * @param id the action id.
   */
  public void deleteActionById(final String id) {
    logger.debugFormat("[PendingActionManager][delete] - begin - id: %s", id);
    storage.deleteById(id);
    refreshNotifications();
    logger.debugFormat("[PendingActionManager][delete] - end", id);
  }

  /**
   * Get all action items from action storage.
   *
   * @return all action items.
   */
  public List<PendingAction> getAllActions() {
    return storage.getAll();
  }

  /**
   * Get items of specified type from action storage.
   *
   * @param type type of items.
   * @return collection of items of specified type.
   */
  public List<PendingAction> getActionsByType(final PendingAction2 type) {
    return storage.getByType(type);
  }

  /**
   * Returns whether action storage contains any action items.
   *
   * @return {@code true} if storage contains any pending action items.
   */
  public boolean hasActions() {
    final List<PendingAction> storedItems = storage.getAll();
    return !storedItems.isEmpty();
  }

  /**
   * Returns whether action storage contains any action items of specified type.
   *
   * @param pendingActionType type of action items.
   * @return {@code true} if storage contains any pending action item of specified type.
   */
  public boolean hasActionsOfType(final PendingAction2 pendingActionType) {
    final List<PendingAction> storedItems = storage.getByType(pendingActionType);
    return !storedItems.isEmpty();
  }

  /**
   * Refreshes the notification status according to pending actions.
   *
   * @param isRefresh whether this is a refresh of already known actions.
   */
  public void refreshNotificationStatus(final boolean isRefresh) {
    logger.debug("[PendingActionManager][refreshNotificationStatus] - begin");
    if (getAllActions().isEmpty()) {
      logger.debug("[PendingActionManager][refreshNotificationStatus] - no pending actions found - cleaning up.");

      cleanupNotification();
    } else {
      logger.debug("[PendingActionManager][refreshNotificationStatus] - pending actions found - showing messagebus.");
      showNotification(isRefresh);
    }

    logger.debug("[PendingActionManager][refreshNotificationStatus] - ");
    messageBus.sendMessage(Message2.forDestinationAndAction("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", "apply"));
    logger.debug("[PendingActionManager][refreshNotificationStatus] - end");
  }

  /**
   * Refreshes all notifications related to pending items according to current pending action list.
   */
  public void refreshNotifications() {
    refreshNotificationStatus(true);
  }

  /**
   * Shows notification according to the current pending action list.
   *
   * @param isRefresh whether this is a refresh of already known actions.
   */
  public void showNotification(final boolean isRefresh) {
    // In admin mode with device admin active, no notification is shown here; a PENDING_ACTION
    // message is posted instead.
    if (needsAdminActivation()) {
      final List<PendingAction> actions = getAllActions();
      final String notificationText = context.getResources().getQuantityString(R.plurals.actions_pending,
        actions.size());

      // Ongoing notification whose text uses the plural for the current action count, opening the
      // pending action screen.
      final NotificationOptions builder = NotificationBuilder.create().withId(NOTIFICATION_ID).withText(notificationText).asOngoing()
        .withIntent(new Intent(context, PendingActionActivity.class));

      // A first showing always buzzes; a refresh buzzes only when every action asks for it, so one
      // quiet action silences the refresh.
      boolean shouldRequestBuzz = true;
      if (isRefresh) {
        // on refresh, buzz only when the pending actions ask for it.
        shouldRequestBuzz = FluentList.fromCollection(actions).all(createBuzzOnRefreshPredicate());
      }
      if (shouldRequestBuzz) {
        builder.withVibration();
        builder.withSound();
      }

      final NotificationBuilder notificationBuilder = builder.build();
      notificationManager.show(notificationBuilder);
    } else {
      messageBus.postMessage(Message2.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
    }
  }

  private Transformer<Boolean, PendingAction> createBuzzOnRefreshPredicate() {
    return new BuzzOnRefreshPredicate();
  }

  /**
   * Cleans the notifications related to pending actions.
   */
  public void cleanupNotification() {
    notificationManager.cancel(NOTIFICATION_ID);
    messageBus.postMessage(Message2.forDestination("net.quaritor.mobicontrol.messagebus.PENDING_ACTION"));
  }

  private boolean hasImmediateActions() {
    final FluentList<PendingAction> actions = FluentList.fromCollection(getAllActions());
    return actions.any(immediatePredicate());
  }

  /**
   * Returns whether action storage holds any restrictive action.
   *
   * @return {@code true} if storage contains at least on restrictive atcion item.
   */
  public boolean hasRestrictiveActions() {
    final FluentList<PendingAction> actions = FluentList.fromCollection(getAllActions());
    return actions.any(restrictivePredicate());
  }

  /**
   * Call PendingActionUiDispatcher to handle action items.
   */
  public void showActivity() {
    logger.debug("[PendingActionManager] showPendingActionActivity ");
    if (needsAdminActivation() && !isSystemActivityActive()) {
      final Intent intent = new Intent(context, PendingActionUiDispatcher.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  /**
   * Call PendingActionUiDispatcher to handle action items.
   *
   * @param caller - Calling Activity.
   */
  public void showActivity(final Activity caller) {
    logger.debug("[PendingActionManager] showPendingActionActivity ");
    if (needsAdminActivation() && !isSystemActivityActive()) {
      final Intent intent = new Intent(context, PendingActionUiDispatcher.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      caller.startActivity(intent);
    }
  }

  /**
   * Reminds the user about pending actions.
   */
  public void remindUser() {
    if (!getAllActions().isEmpty() && featureState.isConfigReady()) {
      logger.debug("Reminding user about pending policies.");

      // Reset the notification so that it stays on top and reminds the user.
      cleanupNotification();
      showNotification(true);

      // If there are items pending that have to be processed immediately, start the pending action screen.
      if (hasImmediateActions()) {
        showActivity();
      }
    }
  }

  /**
   * Find among actions the one which is marked as requiring immediate UI processing.
   *
   * @return the PendingAction marked for immediate processing if any exist.
   */
  @NotNull
  public Optional<PendingAction> findImmediateItem() {
    return FluentList.fromCollection(getAllActions()).findFirst(immediateItemPredicate());
  }

  /**
   * Sends the message of the given action item.
   *
   * @param pendingAction the given action item.
   */
  public void sendActionMessage(final PendingAction pendingAction) {
    final Message2 message = pendingAction.getMessage();
    messageBus.sendMessage(message);
  }

  /**
   * True when either admin mode is off or device admin is not active.
   */
  private boolean needsAdminActivation() {
    return !adminModeDirector.isAdminMode() || !deviceAdministrationManager.isAdminActive();
  }

  private boolean hasActionWithDescription(final String description) {
    for (final PendingAction action : getAllActions()) {
      if (description.equals(action.getDescription())) {
        return true;
      }
    }
    return false;
  }

  private static Predicate2<PendingAction> immediatePredicate() {
    return new ImmediatePredicate();
  }

  private static Predicate2<PendingAction> immediateItemPredicate() {
    return new ImmediateItemPredicate();
  }

  private static Predicate2<PendingAction> restrictivePredicate() {
    return new RestrictivePredicate();
  }

  /**
   * Any failure querying running activities is logged and treated as no settings screen in front,
   * so the pending action screen may still open.
   */
  protected boolean isSystemActivityActive() {
    boolean anyForegroundSystemActivity = false;
    try {
      // Check if any system settings activity is in foreground/visible
      anyForegroundSystemActivity = applicationService.anyForegroundActivities(context, KNOWN_SETTINGS_ACTIVITIES);
    } catch (final ApplicationServiceException e) {
      logger.debug("[PendingActionManager][isSystemActivityActive] there were an exception trying to get running activities");
    }
    return anyForegroundSystemActivity;
  }

}
