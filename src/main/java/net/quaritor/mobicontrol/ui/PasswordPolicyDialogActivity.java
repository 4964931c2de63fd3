/*
 * Prompts the user to set a new password under the active password policy. The dialog is titled by
 * a status passed in the launching intent, and the policy's warning text is appended to the
 * message. The activity finishes straight away when the active policy's quality is UNSPECIFIED.
 * Pressing OK opens the platform's set-new-password screen, after which the base class finishes
 * this activity.
 */
package net.quaritor.mobicontrol.ui;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.DefaultPasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordQuality;
import net.quaritor.mobicontrol.auth.PasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class PasswordPolicyDialogActivity extends PolicyDialogActivity {
	/**
	 * Intent extra key whose int value, one of the four constants below, selects the dialog title.
	 */
	public static final String PASSWORD_STATUS = "password_status";
	public static final int PASSWORD_AGE_OK = 0;
	public static final int PASSWORD_EXPIRING = 1;
	public static final int PASSWORD_EXPIRED = 2;
	public static final int PASSWORD_ADMIN_PROMPT_CHANGE = 3;

	@Inject
	private PasswordPolicyProcessor passwordPolicyProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInjector()
			.injectMembers(this);

		final PasswordQuality activePasswordQuality = passwordPolicyProcessor.getActivePolicy()
			.getPasswordQuality();
		// UNSPECIFIED quality means no password requirement applies, so there is nothing to prompt
		// for.
		if (activePasswordQuality == DefaultPasswordQuality.UNSPECIFIED) {
			finish();
		}
	}

	@Override
	protected boolean doFinishOnPause() {
		return true;
	}

	@Override
	protected void setTextMessages(MessageBoxDialog messageBoxDialog) {
		setTitle(messageBoxDialog);

		// The policy warning text is appended directly after the fixed content string, with no
		// separator added.
		final String message = getString(StringResourceIds.str_passwordpolicydialog_content) + getAuthenticationPolicy();

		messageBoxDialog.setMessage(message);
	}

	private void setTitle(MessageBoxDialog messageBoxDialog) {
		final Bundle sIntent = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, which equals PASSWORD_AGE_OK, so a
		// missing status gets the standard title. Any value outside 0 to 3 gives an empty title.
		final int status = sIntent.getInt(PASSWORD_STATUS);
		final String title;
		switch (status) {
		case PASSWORD_AGE_OK:
			title = getString(StringResourceIds.str_passwordpolicydialog_title);
			break;

		case PASSWORD_EXPIRING:
			title = getString(StringResourceIds.str_passwordexpiringdialog_title);
			break;

		case PASSWORD_EXPIRED:
			title = getString(StringResourceIds.str_passwordexpireddialog_title);
			break;
		case PASSWORD_ADMIN_PROMPT_CHANGE:
			title = getString(StringResourceIds.str_passwordchangedialog_title);
			break;
		default:
			title = "";
			break;
		}
		messageBoxDialog.setTitle(title);
	}

	@Override
	protected void onMessageBoxOkPressed() {
		// Skips the launch when the activity is already finishing, for example after the
		// UNSPECIFIED check in onCreate.
		if (!isFinishing()) {
			final Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target already
			// in the task, instead of stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private String getAuthenticationPolicy() {
		// The policy is fetched again here rather than reusing the one read in onCreate.
		final PasswordPolicy policy = passwordPolicyProcessor.getActivePolicy();
		
		getLogger().debugFormat("[*] current policy [%s]", policy.getPasswordQuality());
		
		final String sPolicy = policy.getWarningText(this);
		
		getLogger().debugFormat("[*] sPolicy [%s]", sPolicy);

		return sPolicy;
	}

}
