package net.quaritor.mobicontrol.packager.exception;

/**
 * Exception thrown to indicate unsupported platform.
 *
 */
public class UnsupportedPlatformException extends PackageException {

    /**
     * Thrown by ArchiveReader.validate when the header's platform name is not recognised.
     */
    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Constructs an instance of {@link UnsupportedPlatformException}.
     *
     * @param message the message
     */
    public UnsupportedPlatformException(final String message) {
        super(message);
    }

}
