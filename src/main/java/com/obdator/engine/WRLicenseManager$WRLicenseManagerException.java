package com.obdator.engine;

/**
 * Base checked exception for license errors; catching it also covers its subclass.
 */
public class WRLicenseManager$WRLicenseManagerException
  extends Exception
{
  WRLicenseManager$WRLicenseManagerException(String message)
  {
    super(message);
  }
}
