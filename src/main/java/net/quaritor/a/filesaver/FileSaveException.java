/*
 * Checked exception that carries a numeric error code along with the cause of a failed file save.
 */
package net.quaritor.a.filesaver;

public class FileSaveException extends Exception {

	private final int errorCode;

	public FileSaveException(Throwable cause, int errorCode) {
    super(cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
		return errorCode;
	}
}
