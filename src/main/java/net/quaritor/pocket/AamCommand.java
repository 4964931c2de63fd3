package net.quaritor.pocket;

/**
 * Enumerates all supported AAM proxy commands.
 */

public enum AamCommand {

	/**
	 * Enumerates all applications installed.
	 */
	AAM_GET_APP_LIST,

	/**
	 * Logs details about installed application.
	 *
	 * @depends AamCommand#AAM_GET_APP_LIST
	 */
	AAM_GET_APP_DETAILS,

	/**
	 * Enumerates all running processes currently logged into proxy process list.
	 * @see #AAM_GET_PROCESS_DETAILS
	 * @see #AAM_KILL_APPLICATION
	 * @see #AAM_KILL_PROCESS
	 */
	AAM_GET_PROCESSES_LIST,

	/**
	 * Logs details about running processes.
	 *
	 * @depends AamCommand#AAM_GET_PROCESSES_LIST
	 */
	AAM_GET_PROCESS_DETAILS,

	/**
	 * Stops application.
	 *
	 * @depends AamCommand#AAM_GET_PROCESSES_LIST
	 * @see #AAM_KILL_PROCESS
	 */
	AAM_KILL_APPLICATION,

	/**
	 * Stops process.
	 *
	 * @depends AamCommand#AAM_GET_PROCESSES_LIST
	 * @see #AAM_KILL_APPLICATION
	 */
	AAM_KILL_PROCESS
}
