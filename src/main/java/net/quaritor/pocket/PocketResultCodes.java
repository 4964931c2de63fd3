package net.quaritor.pocket;

/**
 * Pocket Comm result codes.
 */
public interface PocketResultCodes {

	/**
	 * No error. You may include additional command specific data to payload.
	 */
	public static final int RESULT_0 = 0;

	/**
	 * Unsupported command.
	 */
	public static final int RESULT_1 = 1;

	/**
	 * Bad packet.
	 */
	public static final int RESULT_2 = 2;

	/**
	 * Use command specific failure code.
	 */
	public static final int RESULT_3 = 3;

	/**
	 * Destination file/directory name is locked.
	 */
	public static final int RESULT_4 = 4;

	/**
	 * No additional information available: You may try again or send other commands.
	 */
	public static final int RESULT_5 = 5;

	/**
	 * Shows a message box and waits for the answer.
	 *
	 * @return button pressed (6 yes, 7 no, 1 ok) or 2 when the timeout expired
	 */
	int showMessageBoxWithTimeout(int style, String text, String title, int timeoutMillis, int requestCode);

	/**
	 * Shows or updates the session notification (0 started, 2 error, 3 terminated, 4 device action,
	 * 5 active); a null text keeps the previous one.
	 */
	void showNotification(int kind, String text);

	/**
	 * Unlike showMessageBoxWithTimeout, this returns no button result.
	 */
	void showMessageBox(int style, String text, String title, int timeout);

	/**
	 * Same parameters as showMessageBox, and no result is returned.
	 */
	void showInfoMessageBox(int style, String text, String title, int timeout);

}
