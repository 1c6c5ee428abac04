/*
 * Holds beta-expiration state for the app; both checks always return false, and _expiration is
 * never assigned here, so getExpiration returns null.
 */
package com.galdetia.app;

import com.galdetia.license.Expiration;

public class BetaHandler {
	public static final boolean BETA = false;
	
	private final String EXPIRES_ON = "09.20.2004";
	private Expiration _expiration;
	private Galdetia _sf;
	
	public BetaHandler(Galdetia sf)
	{
		_sf = sf;
	}
	
	public Expiration getExpiration()
	{
		return _expiration;
	}
	
	/* beta checks are disabled in this build */
	public boolean getBetaExpiration()
	{
		return false;
	}
	
	public boolean isBeta() 
	{
		return false;
	}
}
