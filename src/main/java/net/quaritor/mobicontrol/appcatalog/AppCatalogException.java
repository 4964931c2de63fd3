package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when catalog settings are unusable, such as when no catalog URL has been stored.
 */
public class AppCatalogException extends MobiControlException {

}
