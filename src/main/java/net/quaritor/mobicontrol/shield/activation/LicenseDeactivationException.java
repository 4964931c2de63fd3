/*
 * Declared by deactivateLicense; it has only the default constructor, so it carries no message.
 */
package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.MobiControlException;

public class LicenseDeactivationException extends MobiControlException {
}
