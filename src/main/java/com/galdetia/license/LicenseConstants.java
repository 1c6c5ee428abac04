package com.galdetia.license;

/**
 * Constants shared by the license classes.
 */
public interface LicenseConstants {
}
