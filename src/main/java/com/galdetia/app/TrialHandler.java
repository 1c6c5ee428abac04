/*
 * Tracks a time-limited trial through a small key=value file in the main preferences folder. init
 * reads the stored expiry from that file, or on first run computes today plus the trial period in
 * months, formats it as MM.dd.yyyy and writes it. isExpired then turns that string into an
 * Expiration, but only while the trial state is on and a date is known. The parsed map sits in a
 * static field shared by all instances.
 */
package com.galdetia.app;

import com.alletro.util.Debug;
import com.galdetia.license.Expiration;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class TrialHandler{

	int _trialPeriod;
	private boolean _trialState = true;
	private boolean _useEncryption = true;
	private String _expiresOn;
	private Expiration _expiration;
	private File _trialFile;
	private SimpleDateFormat _formatter;
	private String _formatString = new String("MM.dd.yyyy");
	/**
	 * Static, so each instance's init replaces the map read by any other instance.
	 */
	protected static Map _map;
	
	/**
	 *	@param trialFileName is the file where trial expiration date is stored
	 */

	public TrialHandler(String trialFileName) {
		// The default trial period is 2 months.
		this(trialFileName, 2);
	}

	/**
	 *	@param trialFileName is the file where trial expiration date is stored
	 *	@param months is the trial period in months
	 */

	public TrialHandler(String trialFileName, int months) {
		_trialPeriod = months; 
		try {
			File prefsFolder = Preferences.getMainPrefsFolder();
			// If the preferences folder cannot be found, _trialFile stays null; init then fails
			// inside createFile and only logs the exception.
			_trialFile = new File(prefsFolder.toString() + "/" + trialFileName);
		} catch(IOException err) {
			Debug.trace(err.toString());
		}
	}

	public void init() {
		try {
			if( _trialFile !=  null && _trialFile.exists() ) {
				_map = SFUtilities.getMapFromResourceFile(_trialFile);
				_expiresOn = getExpirationDate();
			} else {
				_formatter =  new SimpleDateFormat(_formatString);
				Calendar cal = new GregorianCalendar();
				// Calendar.add clamps the day: a start on day 31 plus 2 months lands on the last
				// day of a shorter month.
				cal.add(Calendar.MONTH, _trialPeriod);
				Date exp = cal.getTime();
				_expiresOn = _formatter.format(exp);
				// Writing the LKEY_T entry lets later runs read this date back instead of
				// restarting the trial.
				createFile(_expiresOn, _useEncryption);
			}
			
			Debug.trace("* trial will expire on " + _expiresOn);
		} catch(Exception err) {
			Debug.trace("TrialHandler: " + err.toString());
		}
	}

	public Expiration getExpiration() {
		return _expiration;
	}
	
	public String getExpirationDateString() {
		return _expiresOn;
	}
	
	public boolean isExpired() {
		// A null date, from a missing key or a failed init, counts as not expired; _expiration is
		// only set by this call.
		if(_trialState && _expiresOn !=  null) {
			_expiration = new Expiration(_expiresOn, _formatString);
			if(_expiration.expired()) return true;
		}
		return false;
	}

	public boolean getTrialState() {
		return _trialState;
	}
	
	public void setTrialState(boolean t) {
		_trialState = t;
	}	
	
	/**
	 * Returns null when the file or map is absent, the key is missing or any exception is thrown.
	 */
	private String getExpirationDate() {
		String rv = null;
		try {
			if(_trialFile.exists() && _map !=  null) {
				Debug.trace("* trial file found");
				Object key = "LKEY_T";
				if(_map.containsKey(key)) {
					rv = (String) _map.get( key );
				}
			}
		} catch(Exception err) {}
		return rv;
	}

	public void createFile(String date) throws IOException{
		createFile(date, false);
	}

	/**
	 * Creates the file if needed and writes one LKEY_T entry in the form getExpirationDate reads
	 * back.
	 */
	public void createFile(String date, boolean encryptIt) throws IOException {
		String data = "LKEY_T=" + date;

		if(!_trialFile.exists()) {
			_trialFile.createNewFile();
		}
	
		SFDocument.writeFile(_trialFile, data);
	}
	
	/**
	 * Returns false when no file existed or the delete failed.
	 */
	public boolean removeFile() {
		boolean out = false;
		try {
			if(_trialFile.exists()) {
				out = _trialFile.delete();
			}
		} catch(Exception err) {}
		return out;
	}
}
