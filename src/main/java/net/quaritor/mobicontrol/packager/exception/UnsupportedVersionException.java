package net.quaritor.mobicontrol.packager.exception;

/**
 * Exception thrown to indicate unsupported version.
 *
 */
public class UnsupportedVersionException extends PackageException {

    /**
     * Thrown by ArchiveReader.validate when the device OS version lies outside the header's range.
     */
    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Constructs an instance of {@link UnsupportedVersionException}.
     *
     * @param message the message
     */
    public UnsupportedVersionException(final String message) {
        super(message);
    }

}
