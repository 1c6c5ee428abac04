/*
 * Splash screen that hands its try, registration and purchase buttons to the owning application
 * frame. The try button runs the application's init() on a new thread, so the event thread is not
 * held while it runs.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.galdetia.app.Galdetia;
import com.galdetia.ui.SFSplashFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class SplashFrame extends SFSplashFrame
{
  	Galdetia                _sf;

  	/**
  	 * The frame passed in must be a Galdetia; any other Frame fails the cast.
  	 */
  	public SplashFrame( Frame sf )
  	{
    		super( sf );
    		_sf = (Galdetia)sf;
  	}

  	public void actionPerformed( ActionEvent e )
  	{
    		Object src = e.getSource();
    
    		if( src == getTryButton() )
    		{
      			Debug.trace( "SplashFrame.actionPerformed() try button pressed" );
      			setState( 0 );
      
      			// init() runs off the event dispatch thread, and the content pane is invalidated
      			// afterwards so it lays out again.
      			Thread t = new Thread()
      			{
        				public void run()
        				{
          					_sf.init();
          					getContentPane().invalidate();
        				}
      			};
      
      			Debug.trace( "SplashFrame.actionPerformed() starting init() thread" );
      			t.start();
    		}
    		else if( src == getRegistrationButton() )
    		{
      			// Hide on close lets the registration frame be reopened later.
      			_sf.getRegFrame().setCloseAction( JFrame.HIDE_ON_CLOSE );
      			_sf.getRegFrame().setVisible( true );
    		}
    		else if( src == getPurchaseButton() )
    		{
      			_sf.getLicenseHandler().purchase();
    		}
  	}
}
