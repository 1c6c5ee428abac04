/*
 * A registration dialog built from resource-defined components in an absolute layout, with text
 * fields for the registrant's name and number and a label showing the version. Enter and Escape
 * trigger the OK and Cancel buttons. Cancel hides the frame and resets the close action, an int
 * that callers set and read to record how the frame was opened or closed. showThanks and showError
 * swap the title for a message for a resource-given time, and only showThanks hides the frame
 * afterwards.
 */
package com.galdetia.ui;

import com.alletro.util.Resources;
import com.galdetia.license.Serial;
import com.galdetia.util.SFUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class SFRegistrationFrame
		extends JFrame
		implements ActionListener
{

	public static final int DEFAULT_CLOSE_ACTION = 0;
	public static final int SPLASH_CLOSE_ACTION = 1;
	public static final int PREF_CLOSE_ACTION = 2;

	JButton _okB;
	JButton _cancelB;

	Serial _serial;

	JLabel _regNameTitleL;
	JLabel _regNumberTitleL;
	JLabel _regVersionTitleL;

	JTextField _regNameTF;
	JTextField _regNumberTF;
	JLabel _regVersionL;

	/**
	 * Holds one of the three close-action constants; callers set it, and Cancel resets it to
	 * DEFAULT_CLOSE_ACTION.
	 */
	int _closeAction = 0;
	String _title;

	public SFRegistrationFrame()
	{
		Dimension d = Resources.getDimension( "APP.RegFrameSize" );
		setSize( d.width, d.height );
		setResizable( Resources.getBoolean( "APP.RegFrameResizable" ) );
		_title = Resources.getString( "APP.RegFrameTitle" );
		setTitle( _title );

		JPanel pane = new JPanel();
		pane.setLayout( null );
		setContentPane( pane );

		// Must run before the accessors below, which use the fields created in init.
		init( pane );


		KeyListener keyListener = new KeyAdapter()
		{

			@Override
			public void keyPressed( KeyEvent e )
			{
				int keyCode = e.getKeyCode();
				if( keyCode == KeyEvent.VK_ENTER ) {
					// Assumes both buttons were defined in resources; a missing one leaves the
					// field null here.
					_okB.doClick();
				} else if( keyCode == KeyEvent.VK_ESCAPE ) {
					_cancelB.doClick();
				}
			}
		};
		// Key events go to the focused component, so these shortcuts fire only while the frame
		// itself has focus, not one of its text fields.
		addKeyListener( keyListener );
	}

	public void setCloseAction( int action )
	{
		_closeAction = action;
	}

	public int getCloseAction()
	{
		return _closeAction;
	}

	public boolean validateRegistration()
	{
		boolean fabulous = false;
		return fabulous;
	}

	@Override
	public void setVisible( boolean state )
	{
		if( state ) {
			SFUtilities.setAlertLocation( this );
			super.setVisible( state );
		} else {
			super.setVisible( state );
		}
	}

	@Override
	public void setName( String name )
	{
		// Overridden to set the name text field, so the component's own name property is not
		// changed and getName returns the field's text.
		_regNameTF.setText( name );
	}

	public void setNumber( String num )
	{
		_regNumberTF.setText( num );
	}

	@Override
	public String getName()
	{
		return _regNameTF.getText();
	}

	public String getNumber()
	{
		return _regNumberTF.getText();
	}

	public void actionPerformed( ActionEvent e )
	{
		Object src = e.getSource();
		if( src == _okB ) {
			validateRegistration();
		} else if( src == _cancelB ) {
			// Cancel resets the close action before hiding the frame.
			_closeAction = DEFAULT_CLOSE_ACTION;
			setVisible( false );
		}
	}

	public void showThanks()
	{
		setTitle( Resources.getString( "APP.RegThankyouMessage" ) );
		// Blocks the calling thread for APP.RegThankyouTimeout milliseconds (1000 is passed as the
		// fallback), then hides the frame and restores the saved title.
		SFUtilities.sleep( Resources.getInteger( "APP.RegThankyouTimeout", 1000 ) );
		setVisible( false );
		setTitle( _title );
	}

	public void showError()
	{
		setTitle( Resources.getString( "APP.RegErrorMessage" ) );
		SFUtilities.sleep( Resources.getInteger( "APP.RegErrorTimeout", 1000 ) );
		// Unlike showThanks, the frame stays visible after the error title is cleared.
		setTitle( _title );
	}

	public void init( JPanel pane )
	{
		_okB = Resources.getButton( "APP.RegOKButton", this );
		if( _okB != null ) {
			pane.add( _okB );
		}
		_cancelB = Resources.getButton( "APP.RegCancelButton", this );
		if( _cancelB != null ) {
			pane.add( _cancelB );
		}

		_regNameTitleL = Resources.getLabel( "APP.RegNameTitleLabel" );
		if( _regNameTitleL != null ) {
			pane.add( _regNameTitleL );
		}
		_regNameTF = Resources.getTextField( "APP.RegNameTextField" );
		if( _regNameTF != null ) {
			_regNameTF.setBorder( new EtchedBorder() );
			pane.add( _regNameTF );
		}
		_regNumberTitleL = Resources.getLabel( "APP.RegNumberTitleLabel" );
		if( _regNumberTitleL != null ) {
			pane.add( _regNumberTitleL );
		}
		_regNumberTF = Resources.getTextField( "APP.RegNumberTextField" );
		if( _regNumberTF != null ) {
			_regNumberTF.setBorder( new EtchedBorder() );
			pane.add( _regNumberTF );
		}
		_regVersionTitleL = Resources.getLabel( "APP.RegVersionTitleLabel" );
		if( _regVersionTitleL != null ) {
			pane.add( _regVersionTitleL );
		}
		_regVersionL = Resources.getLabel( "APP.RegVersionLabel" );
		if( _regVersionL != null ) {
			// The label's text is always replaced with the APP.VERSION string, whatever the label
			// resource held.
			_regVersionL.setText( Resources.getString( "APP.VERSION" ) );
			pane.add( _regVersionL );
		}
	}
}
