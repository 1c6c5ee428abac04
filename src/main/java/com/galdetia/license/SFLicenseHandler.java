/*
 * Loads a license file from the preferences folder into a key/value map, checks it, and writes it
 * back. The constructor resolves the file and loads the map. validateFile then checks LKEY_NUMBER
 * through Serial and compares LKEY_USER_NAME with the login name, marking the handler licensed
 * only when both pass. save puts the registration date, user, name and number into the same map
 * and rewrites the whole file as "key = value" lines. The map is static, so all instances share it
 * and each construction replaces it.
 */
package com.galdetia.license;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.app.Preferences;
import com.galdetia.app.SFDocument;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SFLicenseHandler implements LicenseConstants
{
	private Serial _serial;

	private boolean _licensed = false;

	private File _prefsFolder;
	private File _licenseFile;

	private String _userName;
	private String _regNumber;
	private String _regName;
	private String _licenseURL;

	private String _licenseFileName;
	private int _validationVersion;

	protected static Map _map;

	public SFLicenseHandler( String licenseName, Serial serial, int validationVersion )
	{
		_serial = serial;
		_licenseFileName = licenseName;
		_licenseURL = Resources.getString( "APP.LicenseURL" );

		_validationVersion = validationVersion;
		try {
			_prefsFolder = Preferences.getPrefsFolder();
			_licenseFile = new File( _prefsFolder.toString()+"/"+_licenseFileName );
			// If anything here throws, the error is traced and _map keeps its earlier value, which
			// is null if no handler loaded one; validateFile then reports no license.
			_map = SFUtilities.getMapFromResourceFile( _licenseFile );
		} catch(Exception err) {
			Debug.trace( "SFLicenseHandler: "+ err.toString() );
			err.printStackTrace();
		}
		// Read after the try block, so the user name is set even when loading the file failed.
		_userName = System.getProperty( "user.name" );
	}

	public boolean getLicensed()
	{
		return _licensed;
	}

	/**
	 * Reads the license file and checks that its registration number is valid
	 * and that it was registered by the current user.
	 */

	public boolean validateFile()
	{
		boolean valid = false;
		boolean numberValid = false;
		boolean nameValid = false;

		try {
			// check for license
			if( _licenseFile.exists() && (_map != null) ) {
				Debug.trace( "* license found" );
				Debug.trace( "* current user is "+_userName );

				// validate number
				Object key = "LKEY_NUMBER";
				if( _map.containsKey( key ) ) {
					_regNumber = (String)_map.get( key );
					// validate also assigns _licensed, but the assignment after the try block
					// overwrites it, so the flag ends up reflecting both checks.
					numberValid = validate( _regNumber );

					Debug.trace( "* validating number = "+numberValid );
				}
				// validate user registered
				key = "LKEY_USER_NAME";
				if( _map.containsKey( key ) ) {
					String value = (String)_map.get( key );
					// An exact, case-sensitive match against the login name, so a file saved under
					// another account fails even with a valid number.
					if( value.equals( _userName ) ) {
						nameValid = true;
					}
					Debug.trace( "* validating "+value+" = "+nameValid );
				}
				key = "LKEY_REG_NAME";
				if( _map.containsKey( key ) ) {
					// The registration name is only kept for getRegName and plays no part in
					// validity.
					_regName = (String)_map.get( key );
				}
				// both are true
				if( numberValid && nameValid ) {
					valid = true;
				}
			} else {
				Debug.trace( "* no license found" );
			}
		} catch(Exception err) {
		}
		// Any exception above, such as a stored value that is not a String, leaves valid false, so
		// the handler ends up unlicensed.
		_licensed = valid;

		return valid;
	}


	/**
	 * Calls the serial{@code validate()} method in order to validate
	 * registration number string.
	 */
	public boolean validate( String num )
	{
		// The validation version picks the Serial algorithm; any value other than 2 or 3 gives
		// false.
		boolean valid = _serial.validate( num, _validationVersion );
		_licensed = valid;
		return valid;
	}

	public String getRegName()
	{
		return _regName;
	}

	public String getUserName()
	{
		return _userName;
	}

	public String getRegNumber()
	{
		return _regNumber;
	}

	/**
	 * The map must already be loaded. Keys read from the file other than these four are kept and
	 * written back too. This method does not change the licensed flag.
	 */
	public void save( String name, String number ) throws IOException
	{
		String data = "";

		Date now = new Date();
		// Stored with Date.toString, so the file holds the default human-readable form rather than
		// a parseable timestamp.
		_map.put( "LKEY_REG_DATE", now.toString() );
		_map.put( "LKEY_USER_NAME", _userName );
		_map.put( "LKEY_REG_NAME", name );
		_map.put( "LKEY_NUMBER", number );

		// make file
		if( !_licenseFile.exists() ) {
			_licenseFile.createNewFile();
		}
		// loop thru the elements and create properties file
		// Set of keys
		Set keys = _map.keySet();

		// Getting an iterator
		Iterator iter = keys.iterator();

		// Append each entry as a "key = value" line
		while( iter.hasNext() ) {
			Object key = iter.next();
			Object value = _map.get( key );
			// Lines come out in the map's key iteration order, which need not match the order they
			// were put in.
			data += key +" = "+ value +"\n";
		}
		Debug.trace( "SFLicenseHandler writing "+ _licenseFile.toString() );

		SFDocument.writeFile( _licenseFile, data );

		// These are updated only after writeFile returns; if it throws IOException, the getters
		// keep their old values.
		_regNumber = number;
		_regName = name;
	}

	public void purchase()
	{
		Debug.trace( "purchase..." );
		SFUtilities.getURL( _licenseURL );
	}
}
