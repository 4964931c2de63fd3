package net.quaritor.mobicontrol.packager.exception;

/**
 * A named package exception. Extension of the {@link net.quaritor.mobicontrol.packager.exception.PackageException} having a name.
 *
 */
public class NamedPackageException extends PackageException {

	/**
	 * Carries the package name alongside the message, so a handler can tell which package failed.
	 */
	private final String name;

	/**
     * Constructs a new instance of named package exception.
     *
     * @param name    the package name
     * @param message the message
     */
    public NamedPackageException(final String name, final String message) {
        super(message);
        this.name = name;
    }

    /**
     * Returns the package name.
     *
     * @return the package name
     */
    public String getName() {
        return name;
    }

}
