package net.quaritor.mobicontrol.pendingaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.util.BundleSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Class holding all the pending actions.
 */
public class PendingActionStorage {

  /**
   * Table and column names are marked legacy; existing databases use these names, so renaming them
   * breaks reads of stored rows.
   */
  @Legacy
  static final String TABLE_NAME = "pending_actions";

  @Legacy
  static final String ID_COLUMN = "_id";

  @Legacy
  static final String TYPE_COLUMN = "type";

  @Legacy
  static final String TITLE_COLUMN = "title";

  @Legacy
  static final String DESCRIPTION_COLUMN = "description";

  @Legacy
  static final String MESSAGE_DESTINATION_COLUMN = "message_destination";

  @Legacy
  static final String MESSAGE_ACTION_COLUMN = "message_action";

  @Legacy
  static final String BUNDLE_COLUMN = "bundle";

  @Legacy
  static final String PRIORITY_COLUMN = "priority";

  @Legacy
  static final String[] COLUMNS = {ID_COLUMN, TYPE_COLUMN, TITLE_COLUMN, DESCRIPTION_COLUMN,
    MESSAGE_DESTINATION_COLUMN, MESSAGE_ACTION_COLUMN, BUNDLE_COLUMN, PRIORITY_COLUMN};

  private final DatabaseProvider databaseProvider;
  private final Context context;
  private final Logger logger;

  /**
   * Constructor for {@code PendingActionStorage}.
   *
   * @param databaseProvider database provider.
   * @param context          context.
   * @param logger           logging facilities.
   */
  @Inject
  public PendingActionStorage(@NotNull final DatabaseProvider databaseProvider, @NotNull final Context context, @NotNull final Logger logger) {
    this.databaseProvider = databaseProvider;
    this.context = context;
    this.logger = logger;
  }

  /**
   * Add action item to database, or replace the stored row on conflict.
   *
   * @param pendingAction the pending action to add.
   */
  public void add(final PendingAction pendingAction) {
    final ContentValues values = new ContentValues();
    values.put(TYPE_COLUMN, pendingAction.getType().name());
    values.put(TITLE_COLUMN, pendingAction.getTitle());
    values.put(DESCRIPTION_COLUMN, pendingAction.getDescription());
    values.put(MESSAGE_DESTINATION_COLUMN, pendingAction.getMessage().getDestination());
    values.put(MESSAGE_ACTION_COLUMN, pendingAction.getMessage().getAction());
    values.put(PRIORITY_COLUMN, pendingAction.getPriority());
    // An id is generated only when missing, and written back to the action so the caller can
    // delete it later by id.
    if (TextUtils.isEmpty(pendingAction.getId())) {
      pendingAction.setId(UUID.randomUUID().toString());
    }
    values.put(ID_COLUMN, pendingAction.getId());

    final Bundle messageBundle = pendingAction.getMessage().getExtras();
    // Absent extras are stored as an empty string; reading back depends on how BundleSerializer
    // handles that value.
    values.put(BUNDLE_COLUMN, messageBundle == null ? "" : BundleSerializer.toBase64(messageBundle));
    // replace inserts or overwrites the row with the same id, so adding an action again updates it
    // instead of failing.
    databaseProvider.getDatabase().replace(TABLE_NAME, "", values);
  }

  /**
   * Delete pending action from database.
   *
   * @param action pending action to delete from database.
   */
  public void deleteAction(@NotNull final PendingAction action) {
    logger.debugFormat("[PendingActionStorage][delete] - begin - action: %s", action);
    deleteById(action.getId());
    logger.debug("[PendingActionStorage][delete] - end");
  }

  /**
   * Delete pending action from database by {@link PendingAction}'s id.
   *
   * @param id pending action's id to delete from database.
   */
  public void deleteById(@NotNull final String id) {
    logger.debugFormat("[PendingActionStorage][deleteById] - begin - id: %s", id);
    databaseProvider.getDatabase().delete(TABLE_NAME, ID_COLUMN + " = ?", new String[]{String.valueOf(id)});
    logger.debug("[PendingActionStorage][deleteById] - end");
  }

  /**
   * Delete pending action from database by action type.
   *
   * @param pendingActionType type of action to delete from database.
   */
  public void deleteByType(@NotNull final PendingAction2 pendingActionType) {
    logger.debugFormat("[PendingActionStorage][deleteByType] - begin - pendingActionType: %s", pendingActionType);
    // Type name is put straight into a LIKE pattern, unlike getByType which binds it as an
    // argument.
    databaseProvider.getDatabase().delete(TABLE_NAME, String.format("%s like '%s'", TYPE_COLUMN, pendingActionType.name()), null);
    logger.debug("[PendingActionStorage][deleteByType] - end");
  }

  /**
   * Delete all pending actions from database.
   */
  public void deleteAll() {
    logger.debug("[PendingActionStorage][deleteAll] - begin");
    final int rowsDeleted = databaseProvider.getDatabase().delete(TABLE_NAME, null, null);
    logger.debugFormat("[PendingActionStorage][deleteAll] - end - deleted %s", rowsDeleted);
  }

  /**
   * Get all pending actions from database ordered by priority.
   *
   * @return action items which can be possibly empty.
   */
  public List<PendingAction> getAll() {
    final SQLiteDatabase dbHandle = databaseProvider.getDatabase();

    final List<PendingAction> ret = new ArrayList<>();

    // Rows come back in ascending priority order; unreadable rows are skipped, not deleted.
    final Cursor cursor = dbHandle.query(TABLE_NAME, null, null, null, null, null, PRIORITY_COLUMN);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          final Optional<PendingAction> action = createFromCursor(cursor);
          if (action.isPresent()) {
            ret.add(action.get());
          }
          // otherwise ignore this action.
        }
      } finally {
        cursor.close();
      }
    }
    return ret;
  }

  /**
   * Get pending actions of specified type from database ordered by priority.
   *
   * @param type type of items.
   * @return action items of specified type which can be possibly empty.
   */
  public List<PendingAction> getByType(final PendingAction2 type) {
    final SQLiteDatabase dbHandle = databaseProvider.getDatabase();

    final List<PendingAction> ret = new ArrayList<>();

    final Cursor cursor = dbHandle.query(TABLE_NAME, COLUMNS, TYPE_COLUMN + "=?", new String[]{type.name()}, null, null, PRIORITY_COLUMN);
    if (null != cursor) {
      try {
        while (cursor.moveToNext()) {
          final Optional<PendingAction> action = createFromCursor(cursor);

          if (action.isPresent()) {
            ret.add(action.get());
          }
          // otherwise ignore this action.
        }
      } finally {
        cursor.close();
      }
    }
    return ret;

  }

  /**
   * Returns absent for rows whose bundle cannot be decoded or whose type name is unknown; callers
   * skip them.
   */
  private Optional<PendingAction> createFromCursor(final Cursor cursor) {
    final String blobString = cursor.getString(cursor.getColumnIndex(BUNDLE_COLUMN));
    final Optional<Bundle> messageBundle = BundleSerializer.fromBase64(context, blobString);

    Optional<PendingAction> ret;
    if (!messageBundle.isPresent()) {
      logger.debugFormat("[%s][createFromCursor] - malformed bundle data!", getClass().getSimpleName());
      ret = Optional.absent();
    } else {
      final String pendingActionTypeName = cursor.getString(cursor.getColumnIndex(TYPE_COLUMN));

      final Optional<PendingAction2> pendingActionTypeOptional = PendingAction2.forName(pendingActionTypeName);
      if (!pendingActionTypeOptional.isPresent()) {
        logger.debugFormat("[%s][createFromCursor] - unsupported pending action type: %s", getClass().getSimpleName(), pendingActionTypeName);
        ret = Optional.absent();
      } else {
        final String destination = cursor.getString(cursor.getColumnIndex(MESSAGE_DESTINATION_COLUMN));
        final String action = cursor.getString(cursor.getColumnIndex(MESSAGE_ACTION_COLUMN));
        final String title = cursor.getString(cursor.getColumnIndex(TITLE_COLUMN));
        final String description = cursor.getString(cursor.getColumnIndex(DESCRIPTION_COLUMN));
        final int priority = cursor.getInt(cursor.getColumnIndex(PRIORITY_COLUMN));

        final PendingAction pendingAction = new PendingAction(pendingActionTypeOptional.get(),
          title, description, new Message2(destination, action, messageBundle.get()));

        // Restore the stored priority when it differs from the type's default.
        if (priority != pendingActionTypeOptional.get().getPriority()) {
          // A new action starts with its type's default priority, so only a stored value that
          // differs needs applying.
          pendingAction.modifyPriority(priority);
        }
        // Id comes from the row so later deletes by id match the stored record.
        pendingAction.setId(cursor.getString(cursor.getColumnIndex(ID_COLUMN)));

        ret = Optional.of(pendingAction);
      }
    }
    return ret;
  }
}
