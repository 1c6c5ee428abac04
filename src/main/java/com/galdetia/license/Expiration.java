package com.galdetia.license;

import com.alletro.util.Debug;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class used to assist in product and data expiration. Use this class to confirm
 * if the current date (system date) is before or after than a pre-set expiration
 * date.
 * <br><br>
 * <blockquote><pre><b><tt>
 * 
 * Expiration es = new Expiration("Dec. 31, 2003", "MMM. d, yyyy");
 * if( es.expired() ) {
 *     handleExpiredData();
 * }
 * </tt></b></pre></blockquote>
 * <b>Note:</b>  the {@code Expiration} class makes no assumptions about
 * the place and time the expiration-string's date is expiring at. If the nature
 * of the expiration requires it you will have to make such rules known in the
 * expiration-string.
 */
public class Expiration
{
	/**
	 * Captured once at construction, so expired() compares against construction time, not the time
	 * of each call.
	 */
	Date _now;
	Date _expireDate;

	String _expireString;
	SimpleDateFormat _formatter;

	/**
	 * Constructs an {@code Expiration} instance with the given
	 * expirationDate string to compare with the current system date. The
	 * expiration date must be passed in with the corresponding SimpleDateFormat
	 * format string. Errors are caught and traced, not thrown.
	 *
	 * @param expirationDateString  string containing the date to expire
	 * @param dateFormatString      string containing the date format
	 */
	public Expiration(String expirationDateString, String dateFormatString)
	{
		try {
			_expireString = expirationDateString;
			_formatter = new SimpleDateFormat(dateFormatString);

			_now = new Date();
			// This parse overload returns null instead of throwing when the text does not match
			// the format, so _expireDate can be null.
			_expireDate = _formatter.parse(_expireString, new ParsePosition(0));

		} catch(Exception err) {
			Debug.trace(err.toString());
		}
	}

	/**
	 * Returns {@code true} if the system date is past the expiration date
	 * otherwise returns {@code false}
	 * 
	 * @return true if the system date is after the predefined expire date
	 */
	public boolean expired()
	{
		// Date.after is strict, so a current time exactly equal to the expiration date counts as
		// not expired.
		if( _now.after(_expireDate) ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the expiration date as a Date instance
	 * 
	 * @return the expiration date
	 */
	public Date getExpirationDate()
	{
		return _expireDate;
	}

	/**
	 * Returns the expiration date as a String instance
	 * 
	 * @return the expiration date
	 */
	public String getExpirationString()
	{
		// The result uses the constructor's format, so it may differ from the original string,
		// e.g. in spacing or leading zeros.
		String expirationString = _formatter.format(_expireDate);
		return expirationString;
	}
}
