/*
 * Shows an application dialog with About, Help, Support and Credits tabs. Their texts, sizes and
 * components come from Resources keys. The constructor builds each tab's component through the
 * four add methods and only then adds them to the tabbed pane, so each field is set before its
 * addTab call. HTML panes get their text through setHTMLText, which wraps it in the shared font
 * prefix, while the help pane takes an RTF file read from the application jar. Activated links in
 * any pane are passed to SFMacAppHandler.getURL, and setTab selects a tab by one of the four
 * constants.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.Synth;
import com.galdetia.app.SFMacAppHandler;
import com.galdetia.app.Galdetia;
import com.galdetia.util.SFUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

public class AboutFrame extends JDialog implements HyperlinkListener
{
	/**
	 * Tab identifiers accepted by setTab; they are only mapped in its switch and are not tab
	 * indexes.
	 */
	public static final int ABOUT = 1;
	public static final int HELP = 2;
	public static final int SUPPORT  = 3;
	public static final int CREDITS = 4;
	
	Galdetia _sf;
	
	JTabbedPane _tab;
	JPanel _aboutPanel;
	JScrollPane _helpScrollPane;
	JPanel _helpPanel;
	JPanel _supportPanel;
	JPanel _creditsPanel;
	
	JEditorPane _about1EP;
	JEditorPane _about2EP;
	JLabel _iconL;
	JEditorPane _creditsEP;
	JEditorPane _supportEP;
	
	JEditorPane _helpEP;
	File _manualFile;
	//
	// BUILD GUI
	//
	public AboutFrame(Frame owner)
	{
		super(owner);
		
		// The owner must be a Galdetia, or this cast throws ClassCastException. _sf has to be
		// set before addAboutItems runs, because that method reads the beta handler.
		_sf = (Galdetia)owner;
		
		setTitle(Resources.getString("APP.AboutFrameTitle"));
	
		// The size is dereferenced without a null check, so the APP.AboutFrameSize key must
		// resolve to a dimension.
		Dimension d = Resources.getDimension("APP.AboutFrameSize");
		setSize(d.width,d.height);
		setResizable(Resources.getBoolean("APP.AboutFrameResizable"));
						
    	// Setup we panel
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		setContentPane(pane);
		
		// Setup tabbed pane
		_tab = Resources.getTabbedPane("ABOUT.TabPane");
		pane.add(_tab,BorderLayout.CENTER);
		
		// Handle About
		addAboutItems();
		
		// Handle help
		addHelpItems();
		
		// Handle problems/feedback/suggestions
		addSupportItems();
		
		// Handle credits
		addCreditsItems();
		
		// The order of these calls sets the tab order, and each component must already exist from
		// the add methods above.
		_tab.addTab(Resources.getString("ABOUT.AboutPanelTitle"),_aboutPanel);
		_tab.addTab(Resources.getString("ABOUT.HelpPanelTitle"),_helpScrollPane);
		_tab.addTab(Resources.getString("ABOUT.SupportPanelTitle"),_supportPanel);
		_tab.addTab(Resources.getString("ABOUT.CreditsPanelTitle"),_creditsPanel);

		//
		// Handle Keyboard Input
		//
		KeyListener keyListener = new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				int keyCode = e.getKeyCode();
													
				// Meta+W hides the dialog
				if(e.isMetaDown() && keyCode == KeyEvent.VK_W)
					setVisible(false);
			}
		};
		// The listener is on the dialog itself, so Meta+W only hides it, leaving it built and
		// ready to be shown again.
		addKeyListener(keyListener);
	
	}
	//
	// ABOUT PANEL
	//
	public void addAboutItems()
	{
		String infoText;
		
		_aboutPanel = Resources.getPanel("ABOUT.Panel");
		
		// Add the about icon label
		_iconL = Resources.getLabel("ABOUT.AboutPanelIcon");
		if(_iconL != null)
			_aboutPanel.add(_iconL);
		
		// Create the first about info EP
		_about1EP = Resources.getEditorPane("ABOUT.AboutInfo1","text/html");
		// Missing panes are simply not added; setHTMLText below also ignores a null pane, so a
		// missing resource leaves a gap instead of failing.
		if(_about1EP != null)
		{
			_about1EP.addHyperlinkListener(this);
			_aboutPanel.add(_about1EP);
		}
		
		// Create the second about info EP
		_about2EP = Resources.getEditorPane("ABOUT.AboutInfo2","text/html");
		if(_about2EP != null)
		{
			_about2EP.addHyperlinkListener(this);
			_aboutPanel.add(_about2EP);
		}
		
		infoText = 	"\n\n" +
					Resources.getString("APP.VERSION") + "<br>" +
					Resources.getString("APP.Copyright") + "<br>" +
					Resources.getString("APP.URL") + 
					"<br><br>" +
					"Java Version: " + System.getProperty("java.vm.version") + "<br>" +
					"JSyn Version: " + Synth.getVersion();

		setHTMLText(_about1EP,infoText);
		
		// If beta then set beta expiration
		if(_sf.getBetaHandler().isBeta())
		{
			String expireDate = _sf.getBetaHandler().getExpiration().getExpirationString();
			
			String aboutBeta = Resources.getString("BETA.WillExpireOnPrefixMessage") + expireDate + ". " +
					Resources.getString("BETA.ReportProblemsToMessage") + ". " +
					Resources.getString("BETA.ThankYouMessage");
			
			setHTMLText(_about2EP,aboutBeta);
		}
	}
	//
	// HELP PANEL
	//
	public void addHelpItems()
	{
		_helpEP = Resources.getEditorPane("ABOUT.HelpInfo","text/rtf");
		if(_helpEP != null)
		{
			_helpEP.addHyperlinkListener(this);
			_helpEP.setMargin(new Insets(2,5,2,2));
		}
		
		try
		{
			// The help file is located inside the application jar and read fully into memory; the
			// bytes are decoded with the platform default charset.
			URL helpURL = SFUtilities.getAppJarURL("Galdetia",Resources.getString("APP.HelpFile"));
			String helpStr = new String(SFUtilities.getURLBytes(helpURL));
			
			// The help file is RTF, so it goes to the RTF pane as it is, without the HTML font tag.
			if(_helpEP != null)
				_helpEP.setText(helpStr);
		}
		catch(Exception err)
		{
			Debug.trace(err.toString());
		}
		
		// Horizontal scrolling is disabled, so the help text wraps to the pane width.
		_helpScrollPane = new JScrollPane(_helpEP,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		_helpScrollPane.setPreferredSize(Resources.getDimension("ABOUT.PanelSize"));
	}
	//
	// SUPPORT PANEL
	//
	public void addSupportItems()
	{
		_supportPanel = Resources.getPanel("ABOUT.Panel");
		
		_supportEP = Resources.getEditorPane("ABOUT.SupportInfo","text/html");
		if(_supportEP != null)
		{
			_supportEP.addHyperlinkListener(this);
			_supportPanel.add(_supportEP);
		}
		String text = Resources.getString("ABOUT.SupportText") + Resources.getString("APP.LicenseLINK");
				
		setHTMLText(_supportEP,text);
	}
	//
	// CREDITS PANEL
	//
	public void addCreditsItems()
	{
		_creditsPanel = Resources.getPanel("ABOUT.Panel");
		
		_creditsEP = Resources.getEditorPane("ABOUT.CreditsInfo","text/html");
		if(_creditsEP != null)
		{
			_creditsEP.addHyperlinkListener(this);
			_creditsPanel.add(_creditsEP);
		}
		
		String text = 	Resources.getString("ABOUT.CreditsText") + "<br>" +
						"<br>" +
						Resources.getString("JSYN.LicenseString") + "<br>" +
						"Copyright 2000-2007 Alex Morgan, All Rights Reserved";
				
		setHTMLText(_creditsEP,text);	
	}
	
	/**
	 * For example, info "Hi" becomes the GUI.HTMLFont string, then "Hi</font>"; a null component
	 * is skipped.
	 */
	public void setHTMLText(JTextComponent c, String info)
	{
		if(c != null)
		{
			c.setText(Resources.getString("GUI.HTMLFont") + info + "</font>"); 
		}
	}
	
	
	/** Select desired tab.
	 *
	 */
	public void setTab(int which)
	{
		Component c = null;
		
		// Only the four constants map to a component; any other value leaves c null for
		// setSelectedComponent.
		switch(which)
		{
			case ABOUT:
			c = _aboutPanel;
			break;
			
			case HELP:
			c = _helpScrollPane;
			break;
			
			case(SUPPORT):
			c = _supportPanel;
			break;
			
			case(CREDITS):
			c = _creditsPanel;
			break;
		}
		
		_tab.setSelectedComponent(c);
	}
	//
	// Hyperlink handler here.
	//
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Hover events (ENTERED, EXITED) are ignored; only a click on a link opens it.
		if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			// The description is the raw href text, available even when it cannot be turned into a
			// URL object.
			String url = e.getDescription();
			if(url != null)
				SFMacAppHandler.getURL(url);
		}
	}
	
	public void actionPerformed(ActionEvent e) {}
}
