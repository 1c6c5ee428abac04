/*
 * A toggle button used as an indicator light: size and icons come from resources, mouse input from
 * the user is swallowed, and flash presses it from code.
 */
package com.galdetia.ui;

import com.alletro.util.Resources;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class SFActivityLight
		extends JToggleButton
{

	public SFActivityLight()
	{
		super();
		Dimension d = Resources.getDimension( "SF.ActivityLightSize" );
		setSize( d );
		Icon icon = Resources.getIcon( "SF.ActivityLightImage" );
		if( icon != null ) {
			setIcon( icon );
		}
		icon = Resources.getIcon( "SF.ActivityLightPImage" );
		if( icon != null ) {
			setPressedIcon( icon );
		}
		setMargin( new Insets( 0, 0, 0, 0 ) );
	}

	@Override
	protected void processMouseEvent( MouseEvent e )
	{
		// Consuming the event without calling super keeps user clicks from reaching the button.
		e.consume();
	}

	public void flash()
	{
		// Shows the pressed icon for 100 ms and toggles the selected state, as a click would.
		this.doClick( 100 );
	}
}
