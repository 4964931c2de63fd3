package com.obdator.engine;

/**
 * Thrown by isLicensed when initialize() was not called and no matching certificate was found.
 */
public class WRLicenseManager$WRLicenseManagerUninitialized
  extends WRLicenseManager$WRLicenseManagerException
{
  WRLicenseManager$WRLicenseManagerUninitialized(String message)
  {
    super(message);
  }
}
