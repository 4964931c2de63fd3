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

	int reportWithResult(int tag, String component, String method, int code, int result);

	void reportStatus(int reason, String signature);

	void reportDetail(int tag, String component, String method, int code);

	void reportFailure(int tag, String component, String method, int code);

}
