/*
 * Shows a borderless window owned by a frame, holding either a splash panel (status text and an
 * icon labelled with the version) or a trial panel (icon, register, purchase and try buttons, and
 * a plea text). The constructor builds both panels from resource keys, adding each part only when
 * its lookup returns non-null, and then selects the splash view. setState switches between the two
 * panels or changes the trial or about behaviour. The getters hand out the trial buttons and text
 * area so callers can attach their own handling, and showing the window first positions it through
 * SFUtilities.
 */
package com.galdetia.ui;

import com.alletro.util.Resources;
import com.galdetia.util.SFUtilities;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;

public class SFSplashFrame extends JWindow implements ActionListener
{
	/**
	 * State codes for setState; only TRIAL and SPLASH swap panels, while TRIAL_EXPIRED and ABOUT
	 * change the current content or behaviour.
	 */
	public static final int TRIAL = 1, SPLASH = 0, TRIAL_EXPIRED = 2, ABOUT = 3;
	protected int _state;
	protected JPanel _splashPanel, _trialPanel;
	protected JLabel _infoL, _iconL, _iconTrialL;
	protected JButton _regPurchaseB, _regEnterB, _tryB;
	protected JTextArea _trialPleaTA;
	
	public SFSplashFrame(Frame owner)
	{
		super(owner);
		Dimension d = Resources.getDimension("APP.SplashFrameSize");
		setSize(d.width, d.height);
		
		_splashPanel = new JPanel();
		_splashPanel.setLayout(null);
		getContentPane().add(_splashPanel);
		_infoL = Resources.getLabel("APP.SplashFrameStatus");
		if (_infoL != null)
			_splashPanel.add(_infoL);
		_iconL = Resources.getLabel("APP.SplashIcon");
		if (_iconL != null)
		{
			_iconL.setText(Resources.getString("APP.VERSION"));
			_splashPanel.add(_iconL);
		}
		
		_trialPanel = new JPanel();
		_trialPanel.setLayout(null);
		// Both panels are now in the content pane; the setState(SPLASH) call at the end removes
		// the trial panel so only the splash panel remains.
		getContentPane().add(_trialPanel);
		_iconTrialL = Resources.getLabel("APP.SplashIcon");
		if (_iconTrialL != null)
		{
			// This second icon label shows no text, unlike the splash copy, which carries the
			// version string.
			_iconTrialL.setText("");
			_trialPanel.add(_iconTrialL);
		}
		_regEnterB = Resources.getButton("TRIAL.RegEnterButton", this);
		if (_regEnterB != null)
			_trialPanel.add(_regEnterB);
		_regPurchaseB = Resources.getButton("TRIAL.RegPurchaseButton", this);
		if (_regPurchaseB != null)
			_trialPanel.add(_regPurchaseB);
		_tryB = Resources.getButton("TRIAL.TryButton", this);
		if (_tryB != null)
			_trialPanel.add(_tryB);
		_trialPleaTA = Resources.getTextArea("TRIAL.Plea");
		if (_trialPleaTA != null)
		{
			_trialPleaTA.setText(Resources.getString("TRIAL.PleaText"));
			_trialPleaTA.setOpaque(false);
			_trialPanel.add(_trialPleaTA);
		}
		setState(SPLASH);
	}
	
	public JTextArea getTrialTextArea()
	{
		return _trialPleaTA;
	}

	public synchronized void setState(int state) 
	{
		_state = state;
		if (state == TRIAL)
		{
			// Swapping panels changes the component tree, so validate lays it out again before the
			// repaint.
			getContentPane().remove(_splashPanel);
			getContentPane().add(_trialPanel);
			validate();
			repaint();
		}
		else if (state == SPLASH)
		{
			getContentPane().remove(_trialPanel);
			getContentPane().add(_splashPanel);
			validate();
			repaint();
		}
		else if (state == TRIAL_EXPIRED)
		{
			// No panel swap here: the shown panel stays, the try button is disabled and the plea
			// text is replaced with the expiry message.
			_tryB.setEnabled(false);
			_trialPleaTA.setText(Resources.getString("TRIAL.ExpiredMessage"));
		}
		else if (state == ABOUT)
		{
			// the about box closes on the first mouse press
			MouseListener mouseA = new MouseAdapter() 
			{
				// The listener removes itself after hiding the window, so one press closes it;
				// each ABOUT call registers a new listener.
				public void mousePressed(MouseEvent e) {
					SFSplashFrame.this.setVisible(false);
					SFSplashFrame.this.removeMouseListener(this);
				}
			};			
			addMouseListener(mouseA);
		}
	}
	
	public int getState()
	{
		return _state;
	}
	
	public void setVisible(boolean state)
	{
		if (state)
		{
			SFUtilities.setAlertLocation(this);
		}
		super.setVisible(state);
	}
	
	public synchronized void setInfo(String info) 
	{
		if (_infoL != null)
			_infoL.setText(info);
	}
	
	public void setTitleText(String text)
	{
		_iconL.setText(text);
	}
	
	/**
	 * Button clicks reach this method but do nothing here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		
	}
	
	public JButton getTryButton()
	{
		return _tryB;
	}
	
	public JButton getRegistrationButton()
	{
		return _regEnterB;
	}
	
	public JButton getPurchaseButton()
	{
		return _regPurchaseB;
	}
}
