/*
 * Server sync result codes, each with a log text, a string resource id for the user message, and a
 * flag returned by shouldDisconnect. toBundle stores only the int code, under the enum's simple
 * class name. fromBundle maps that code back through getErrorFromCode, which scans the constants
 * in declaration order and returns UNSUPPORTED for any code that no constant has.
 */
package net.quaritor.comm;

import static net.quaritor.mobicontrol.resources2.StringResourceIds.*;

import android.content.Context;
import android.os.Bundle;

import net.quaritor.mobicontrol.util.Preconditions2;

public enum SyncResult
{
	UNKNOWN(-1, "<unknown>", str_server_err_dummy, true),
	SYNC_RESULT_OK(0, "ok", str_server_err_ok, false),
	UNSUPPORTED(1, "unsupported", str_server_err_dummy, true),

	/**
	 * The codes fall into the ranges 100–109, 114–115, 300–308 and 400–404; 110 to 113 have no
	 * constant.
	 */
	SYNC_RESULT_ERROR_BAD_RESPONSE(100, "bad response", str_server_err_dummy, true),
	SYNC_RESULT_ERROR_DUPLICATE_ID(101, "duplicate id", str_server_err_dublicate_id, true),
	SYNC_RESULT_ERROR_UNKNOWN_CLASS(102, "unknown class", str_server_err_dummy, true),
	SYNC_RESULT_ERROR_INVALID_VERSION(103, "invalid version", str_server_err_invalid_version, true),
	SYNC_RESULT_ERROR_INVALID_MESSAGE(104, "invalid message", str_server_err_dummy, true),
	SYNC_RESULT_ERROR_DB(105, "server database error", str_server_err_dummy, true),
	SYNC_RESULT_ERROR_NONACTIVE(106, "device disabled", str_server_err_device_disabled, true),
	SYNC_RESULT_ERROR_LICENCE(107, "license required", str_server_err_license_error, true),
	SYNC_RESULT_ERROR_WRONG_SITE(108, "wrong site", str_server_err_wrong_site, true),
	SYNC_RESULT_BAD_SNAPSHOT(109, "bad snapshot", str_server_err_dummy, false),

	SYNC_RESULT_ERROR_INVALID_ANDROID_PLATFORM_SIGNATURE(114, null, str_server_err_upgrade_agent_not_found, true),
	SYNC_RESULT_ERROR_INVALID_OS_VERSION(115, null, str_server_err_wrong_os_version, true),

	SYNC_RESULT_AUTH_FAIL(300, "auth failed", str_server_err_auth_failed, true),
	SYNC_RESULT_AUTH_PASSWORD_EXPIRED(301, "pass expired", str_server_err_dummy, true),
	SYNC_RESULT_AUTH_CANT_CHANGE_PASSWORD(302, "can't change password", str_server_err_dummy, true),
	SYNC_RESULT_AUTH_BAD_PASSWORD(303, "bad password", str_server_err_dummy, true),
	SYNC_RESULT_AUTH_REFUSED(304, "auth refused", str_server_err_dummy, true),
	SYNC_RESULT_AUTH_DEFERRED(305, "auth deferred", str_server_err_dummy, true),
	SYNC_RESULT_AUTH_SIMPLE_FAIL(306, "simple auth failed", str_server_err_auth_simple_failed, true),
	SYNC_RESULT_AUTH_SIMPLE_REQUIRED(307, "simple auth required", str_server_err_auth_required, true),
	SYNC_RESULT_AUTH_REQUIRED(308, null, str_server_err_auth_required, true),

	SYNC_ENROLLMENT_ID_NOT_FOUND(400, "enrollment failed", enrollment_id_not_found, true),
	SYNC_ENROLLMENT_OK(401, "enrollment passed", str_server_err_enrollment_passed, false),
	SYNC_ENROLLMENT_SNAPSHOT_ERROR(402, null, enrollment_id_not_found, false),
	SYNC_ENROLLMENT_VERSION_ERROR(403, null, enrollment_id_not_found, true),
	SYNC_ENROLLMENT_METHOD_MISMATCH(404, null, enrollment_method_mismatch, true);

	/**
	 * The key is "SyncResult", taken from getSimpleName, so renaming the enum changes the key that
	 * toBundle and fromBundle share.
	 */
	private static final String CODE_BUNDLE_KEY = SyncResult.class.getSimpleName();

	private final int error;
	private final String meaning;
	private final int messageResourceId;
	private final boolean disconnect;

	SyncResult(int error, String meaning, int messageResourceId, boolean disconnect)
	{
		this.error = error;
		this.meaning = meaning;
		this.messageResourceId = messageResourceId;
		this.disconnect = disconnect;
	}

	/**
	 * Exactly four constants return false: SYNC_RESULT_OK, SYNC_RESULT_BAD_SNAPSHOT,
	 * SYNC_ENROLLMENT_OK and SYNC_ENROLLMENT_SNAPSHOT_ERROR.
	 */
	public boolean shouldDisconnect()
	{
		return disconnect;
	}

	public int getError()
	{
		return error;
	}

	public String getMeaning()
	{
		// Constants with a null meaning report their enum name instead; for example,
		// SYNC_RESULT_AUTH_REQUIRED gives "SYNC_RESULT_AUTH_REQUIRED".
		return meaning == null ? this.toString() : meaning;
	}

	public String getMessage(Context context)
	{
		// Resolves the resource id against the given Context; constants that share
		// str_server_err_dummy therefore show the same text.
		return context.getString(messageResourceId);
	}

	public Bundle toBundle()
	{
		// Only the code is stored; the meaning, resource id and disconnect flag come back from the
		// matching constant on decode.
		Bundle bundle = new Bundle();
		bundle.putInt(CODE_BUNDLE_KEY, this.error);
		return bundle;
	}

	public static SyncResult fromBundle(Bundle bundle)
	{
		Preconditions2.checkNotNull(bundle, "bundle parameter can't be null.");
		// Bundle.getInt returns 0 for a missing key, and 0 is SYNC_RESULT_OK's code, so a bundle
		// without the key yields SYNC_RESULT_OK.
		return getErrorFromCode(bundle.getInt(CODE_BUNDLE_KEY));
	}

	public static SyncResult getErrorFromCode(int errorCode)
	{
		for (SyncResult syncResult : SyncResult.values())
		{
			if (syncResult.getError() == errorCode)
			{
				return syncResult;
			}
		}
		// Unmatched codes become UNSUPPORTED, whose code is 1, not UNKNOWN; for example, 110
		// yields UNSUPPORTED.
		return UNSUPPORTED;
	}
}
