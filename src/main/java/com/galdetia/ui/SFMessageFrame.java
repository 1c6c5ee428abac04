package com.galdetia.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.util.SFUtilities;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A {@code SFMessageFrame} is simply a message-dialog that gets
 * displayed to the user with some message. The message is shown in the
 * info text-area and the OK button listens for the
 * {@code actionPerformed} event.
 * <br>
 * This frame is separate from the main application's frame in
 * order to provide seperate message windows.
 */
public class SFMessageFrame
		extends JFrame
		implements ActionListener
{
	/**
	 * Code passed to the listener when a fatal message is dismissed.
	 */
	public static final int MESSAGE_QUIT = 1;

	private JTextArea _infoTA;
	private JButton _okB;
	/**
	 * False by default, so clicking the button only hides the frame.
	 */
	private boolean _fatalFlag;
	private SFMessageListener _messageListener;

	public SFMessageFrame( Frame owner, SFMessageListener listener )
	{
		super( "" );

		_messageListener = listener;

		Dimension d = Resources.getDimension( "APP.MessageFrameSize" );
		setSize( d.width, d.height );
		setResizable( false );

		JPanel pane = new JPanel();
		setContentPane( pane );
		pane.setLayout( null );

		// Widgets come from resource keys; a missing one is simply left out and later calls skip
		// it.
		_infoTA = Resources.getTextArea( "APP.MessageFrameInfo" );
		if( _infoTA != null ) {
			_infoTA.setOpaque( false );
			pane.add( _infoTA );
		}
		_okB = Resources.getButton( "APP.MessageOKButton", this );
		if( _okB != null ) {
			pane.add( _okB );
		}
	}

	/**
	 * Sets the message frame to be a fatal message. Fatal messages, in this
	 * context, determine the behaviour of the frame when a button is clicked.
	 * <p>
	 * If the message is not fatal (the default behaviour) then the frame is
	 * only hidden when the button in the message frame is clicked.
	 * <p>
	 * If the message is fatal, the message listener is additionally sent
	 * {@code MESSAGE_QUIT}.
	 * 
	 * @param state flag determines whether the message is fatal
	 */
	public void setFatal( boolean state )
	{
		_fatalFlag = state;
	}

	@Override
	public void setVisible( boolean state )
	{
		if( state ) {
			// Positions the frame before it is shown so it never appears at its previous spot.
			SFUtilities.setAlertLocation( this );
		}
		super.setVisible( state );
	}

	public void setInfo( String info )
	{
		// Does nothing if the text area could not be created.
		if( _infoTA != null ) {
			_infoTA.setText( info );
			Debug.trace( "SFMessageFrame.setInfo: "+ info );
		}
	}

	/**
	 * Hide the message frame and if the frame is fatal then also notify the
	 * listener with {@code MESSAGE_QUIT}.
	 * 
	 * @param e the event
	 */
	public void actionPerformed( ActionEvent e )
	{
		// The frame is hidden before the listener is told to quit.
		setVisible( false );
		if( _fatalFlag ) {
			_messageListener.handleMessage( MESSAGE_QUIT );
		}
	}
}
