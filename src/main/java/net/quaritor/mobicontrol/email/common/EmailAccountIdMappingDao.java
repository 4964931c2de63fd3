/*
 * Stores EmailAccountIdMapping records in one SQLite table from the injected DatabaseProvider and
 * reads them back. insert writes through replace and returns a copy carrying the row id the
 * database reports, while the finders and getAll turn each cursor row into a mapping through
 * fromCursor. Account types are stored as their intern code and restored through
 * EmailAccountType.fromString, and a null container column comes back as Container.empty(). Each
 * query closes its cursor in a finally block, even on early return.
 */
package net.quaritor.mobicontrol.email.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.bf.collect.Joiner;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

public class EmailAccountIdMappingDao {

    private static final String TABLE_NAME = "email_account_id_mapping";

    private static final String COLUMN_ID = "";
    public static final String EQUALS_PLACEHOLDER = " = ?";
    private static final String COLUMN_MOBICONTROL_ID = "";
    private static final String COLUMN_ACCOUNT_TYPE = "account_type";
    private static final String COLUMN_NATIVE_ID = "native_id";
    private static final String COLUMN_USER_NAME = "user_name";
    private static final String COLUMN_CONTAINER_ID = "container_id";
    private static final String COLUMN_EMAIL_ADDRESS = "email_address";

    private final DatabaseProvider database;

    @Inject
    public EmailAccountIdMappingDao(@NotNull DatabaseProvider database) {
        this.database = database;
    }

    /**
     * Account type and container must be non-null, as both are dereferenced. A positive row id is
     * written so replace overwrites that row, e.g. id 7 replaces row 7; otherwise the database
     * assigns one. Returns a copy with the reported id, or null when replace reports -1.
     */
    public EmailAccountIdMapping insert(EmailAccountIdMapping accountMapping) {

        ContentValues values = new ContentValues();
        if (accountMapping.getRowId() > 0) {
            values.put(COLUMN_ID, accountMapping.getRowId());
        }
        values.put(COLUMN_MOBICONTROL_ID, accountMapping.getMobiControlId());
        values.put(COLUMN_NATIVE_ID, accountMapping.getNativeId());
        values.put(COLUMN_ACCOUNT_TYPE, accountMapping.getAccountType().getInternCode());
        values.put(COLUMN_USER_NAME, accountMapping.getUserName());
        values.put(COLUMN_EMAIL_ADDRESS, accountMapping.getEmailAddress());
        values.put(COLUMN_CONTAINER_ID, accountMapping.getContainer().getContainerId());

        SQLiteDatabase db = database.getDatabase();
        long rowId = db.replace(TABLE_NAME, COLUMN_ID, values);

        EmailAccountIdMapping mapping = null;
        if (rowId != EmailConstants.INVALID_ACCOUNT_ID) {
            mapping = new EmailAccountIdMappingBuilder()
                    .copyFrom(accountMapping)
                    .setRowId(rowId)
                    .build();
        }

        return mapping;
    }

    /**
     * Does nothing for a null mapping or a row id of zero or less.
     */
    public void delete(EmailAccountIdMapping mapping) {
        if (database == null || mapping == null) return;
        if (mapping.getRowId() > 0) {
            database.getDatabase().delete(TABLE_NAME, COLUMN_ID + EQUALS_PLACEHOLDER, new String[]{String.valueOf(mapping.getRowId())});
        }
    }

    /**
     * The caller must have moved the cursor onto a row. An intern code fromString does not
     * recognise comes back as UNDEFINED.
     */
    private static EmailAccountIdMapping fromCursor(Cursor cursor) {
        String container = getStringColumn(cursor, COLUMN_CONTAINER_ID);

        return new EmailAccountIdMappingBuilder()
                .setRowId(getLongColumn(cursor, COLUMN_ID))
                .setMobiControlId(getStringColumn(cursor, COLUMN_MOBICONTROL_ID))
                .setNativeId(getStringColumn(cursor, COLUMN_NATIVE_ID))
                .setUserName(getStringColumn(cursor, COLUMN_USER_NAME))
                .setAccountType(EmailAccountType.fromString(getStringColumn(cursor, COLUMN_ACCOUNT_TYPE)))
                .setEmailAddress(getStringColumn(cursor, COLUMN_EMAIL_ADDRESS))
                .setContainer(container == null ? Container.empty() : Container.of(container))
                .build();
    }

    private static long getLongColumn(Cursor cursor, String columnId) {
        return cursor.getLong(cursor.getColumnIndex(columnId));
    }

    @NotNull
    private static String getStringColumn(Cursor cursor, String columnId) {
        return cursor.getString(cursor.getColumnIndex(columnId));
    }

    /**
     * Each type becomes its intern code in single quotes, toSet drops duplicates, and the joined
     * text fills the IN clause, so passing POP twice queries it once. Results keep cursor order in
     * a list, unlike getAll.
     */
    public List<EmailAccountIdMapping> findByAccountTypes(final EmailAccountType... types) {
        List<EmailAccountIdMapping> accountIdMappings = new ArrayList<>();

        String accountTypeList = Joiner.on("").join(FluentList.ofArray(types)
                .map(accountTypeFormatter()).toSet());

        Cursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null, COLUMN_ACCOUNT_TYPE + " in (" + accountTypeList + ")",
                    null, null, null, null);

            while (cursor.moveToNext()) {
                accountIdMappings.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return accountIdMappings;
    }

    /**
     * Quotes each intern code so it is a SQL string literal in the IN list.
     */
    private static Transformer<Object, EmailAccountType> accountTypeFormatter() {
        return new Transformer<Object, EmailAccountType>() {
            @Override
            public Object transform(EmailAccountType input) {
                return "'" + input.getInternCode() + "'";
            }
        };
    }

    /**
     * nativeId is bound as an argument; only the first matching row is returned, or absent when
     * none match.
     */
    public Optional<EmailAccountIdMapping> findByNativeId(String nativeId) {
        Cursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null, COLUMN_NATIVE_ID + EQUALS_PLACEHOLDER,
                    new String[]{nativeId}, null, null, null);

            if (cursor.moveToNext()) {
                return Optional.of(fromCursor(cursor));

            } else {
                return Optional.absent();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filters getAll by allowedAccountTypes; with no types given the set is empty, nothing passes
     * and the map is empty. When kept rows share a MobiControl id, the last put wins, and the
     * HashSet from getAll fixes no order.
     */
    public Map<String, EmailAccountIdMapping> mapByMobiControlId(final EmailAccountType... allowedAccountTypes) {
        Collection<EmailAccountIdMapping> originAccounts = getAll();
        Map<String, EmailAccountIdMapping> result = new HashMap<>();
        Set<EmailAccountType> allowedAccountTypeSet = Sets.newHashSet(allowedAccountTypes);

        for (EmailAccountIdMapping account : originAccounts) {
            if (allowedAccountTypeSet != null && !allowedAccountTypeSet.contains(account.getAccountType())) {
                continue;
            }

            result.put(account.getMobiControlId(), account);
        }

        return result;
    }

    /**
     * A HashSet, so rows equal by the five compared fields collapse into one entry and the first
     * read is kept, losing the others' row ids and containers.
     */
    public Collection<EmailAccountIdMapping> getAll() {
        Set<EmailAccountIdMapping> accountIdMappings = new HashSet<>();

        Cursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                accountIdMappings.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return accountIdMappings;
    }

    /**
     * Returns the first row with this MobiControl id, or null, not an Optional, when none exists.
     */
    public EmailAccountIdMapping findByMobiControlId(String mobiControlId) {
        Cursor cursor = null;
        try {
            cursor = database.getDatabase().query(TABLE_NAME, null, COLUMN_MOBICONTROL_ID + EQUALS_PLACEHOLDER,
                    new String[]{mobiControlId}, null, null, null);

            if (cursor != null && cursor.moveToNext()) {
                return fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * A null where clause deletes every row.
     */
    public void deleteAll() {
        database.getDatabase().delete(TABLE_NAME, null, null);
    }
}
