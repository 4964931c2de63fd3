package net.quaritor.mobicontrol.packager.exception;

/**
 * Base class for package errors.
 *
 */
public class PackageException extends Exception {

    /**
     * This is a checked base for all package errors. PackageUninstaller maps any subtype caught
     * during uninstall to INVALID_PACKAGE.
     */
    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Constructs an instance of {@link PackageException}.
     *
     * @param message message
     */
    public PackageException(final String message) {
        super(message);
    }

    /**
     * Constructs an instance of {@link PackageException}.
     *
     * @param throwable the super throwable
     */
    public PackageException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * Constructs an instance of {@link PackageException}.
     *
     * @param message   message
     * @param throwable the super throwable
     */
    public PackageException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
