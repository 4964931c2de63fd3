package net.quaritor.mobicontrol.packager.exception;

/**
 * Exception thrown to indicate unsupported processor.
 *
 */
public class UnsupportedProcessorException extends PackageException {

    /**
     * Thrown by ArchiveReader.validate when the header's processor name is not recognised.
     */
    private static final long SERIAL_VERSION_UID = 1L;

    /**
     * Constructs an instance of {@link UnsupportedProcessorException}.
     *
     * @param message the message
     */
    public UnsupportedProcessorException(final String message) {
        super(message);
    }

}
